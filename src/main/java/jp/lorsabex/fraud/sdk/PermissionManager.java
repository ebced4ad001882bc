/*
 * Checks for a permission name in the manifest's requested list by exact string match.
 */
package jp.lorsabex.fraud.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether the app declares a permission in its manifest. Whether a dangerous permission is
 * granted at run time is the caller's own check.
 */
public class PermissionManager {
    public static final String TAG = "PermissionManager";

    public static boolean isPermitted(Context context, String permission) {
        try {
            // GET_PERMISSIONS is what fills requestedPermissions. That array is null when the
            // manifest requests nothing, and then the answer is false.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is logged and the answer is false.
            LogUtil.e(TAG, "isPermitted() : " + e.toString());
        }
        return false;
    }
}

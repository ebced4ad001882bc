// Stand-in for the Firebase App Indexing slice-permission grantor from API 28, which cannot be had
// here: a grant through the platform's SliceManager.
package com.google.firebase.appindexing.internal;

import android.app.slice.SliceManager;
import android.content.Context;
import android.net.Uri;

/**
 * Grants slice access to the uri through SliceManager.
 */
public final class SlicePermissionGrantor implements PermissionGrantor {

    private final Context context;

    public SlicePermissionGrantor(final Context context) {
        this.context = context;
    }

    @Override
    public void grant(final String packageName, final Uri uri) {
        final SliceManager sliceManager = context.getSystemService(SliceManager.class);
        if (sliceManager == null) {
            throw new IllegalStateException("SliceManager unavailable");
        }
        sliceManager.grantSlicePermission(packageName, uri);
    }
}

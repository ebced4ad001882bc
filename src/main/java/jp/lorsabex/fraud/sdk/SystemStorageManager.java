/*
 * Thin helpers over StatFs and over the external-storage state, giving sizes in bytes or the app's
 * external directory.
 */
package jp.lorsabex.fraud.sdk;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Size of the file system that holds a path, in bytes.
 */
public class SystemStorageManager {

    public static long getTotalSize(String path) {
        // Each call builds a new StatFs, so the figure is read fresh every time. Total and
        // available come from separate reads and may not describe the same instant.
        return new StatFs(path).getTotalBytes();
    }

    public static long getAvailableSize(String path) {
        return new StatFs(path).getAvailableBytes();
    }

    /**
     * The app's directory on the external storage, or null when that storage is not mounted.
     */
    public static File getExternalMemoryMountedPath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return context.getExternalFilesDir(null);
    }
}

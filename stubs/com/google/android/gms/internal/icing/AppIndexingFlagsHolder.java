// Stand-in for the Play services holder of the App Indexing feature flags, which cannot be had here.
package com.google.android.gms.internal.icing;

/**
 * Holder of the current feature flags.
 */
public final class AppIndexingFlagsHolder {

    /** the holder */
    public static final AppIndexingFlagsHolder INSTANCE = new AppIndexingFlagsHolder(new AppIndexingFlags(true));

    private final AppIndexingFlags flags;

    private AppIndexingFlagsHolder(final AppIndexingFlags flags) {
        this.flags = flags;
    }

    /**
     * @return the current flags
     */
    public AppIndexingFlags get() {
        return flags;
    }
}

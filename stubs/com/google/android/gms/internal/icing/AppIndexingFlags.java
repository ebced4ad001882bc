// Stand-in for the Play services App Indexing feature flags, which cannot be had here.
package com.google.android.gms.internal.icing;

/**
 * App Indexing feature flags.
 */
public final class AppIndexingFlags {

    private final boolean grantSlicePermissions;

    public AppIndexingFlags(final boolean grantSlicePermissions) {
        this.grantSlicePermissions = grantSlicePermissions;
    }

    /**
     * @return whether indexed slices get their permission grants
     */
    public boolean grantSlicePermissions() {
        return grantSlicePermissions;
    }
}

// Stand-in for the Play services App Indexing feature flags, which cannot be had here.
package c.c.a.a.h.f;

/**
 * App Indexing feature flags.
 */
public final class f4 {

    private final boolean grantSlicePermissions;

    public f4(final boolean grantSlicePermissions) {
        this.grantSlicePermissions = grantSlicePermissions;
    }

    /**
     * @return whether indexed slices get their permission grants
     */
    public boolean a() {
        return grantSlicePermissions;
    }
}

// Stand-in for the Play services holder of the App Indexing feature flags, which cannot be had here.
package c.c.a.a.h.f;

/**
 * Holder of the current feature flags.
 */
public final class e4 {

    /** the holder */
    public static final e4 c = new e4(new f4(true));

    private final f4 flags;

    private e4(final f4 flags) {
        this.flags = flags;
    }

    /**
     * @return the current flags
     */
    public f4 get() {
        return flags;
    }
}

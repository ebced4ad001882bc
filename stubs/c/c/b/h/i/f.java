// Stand-in for the Firebase App Indexing action metadata, which cannot be had here.
package c.c.b.h.i;

/**
 * Metadata of a user action.
 */
public final class f {

    /** whether the action may be uploaded */
    public final boolean upload;

    public f(final boolean upload) {
        this.upload = upload;
    }
}

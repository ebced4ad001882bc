// Stand-in for the Firebase App Indexing implementation object, which cannot be had here. It holds
// the application context and the client that runs index requests.
package c.c.b.h.i;

import android.content.Context;

/**
 * App index of one application.
 */
public final class l extends c.c.b.h.b_2 {

    /** packages that may be granted access to an indexed slice */
    public static final String[] d = { "com.google.android.googlequicksearchbox" };

    /** client running the index requests one at a time */
    public final n b;
    /** application context */
    public final Context c;

    public l(final Context context) {
        this.c = context;
        this.b = new n();
    }
}

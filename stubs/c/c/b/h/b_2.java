// Stand-in for the Firebase App Indexing entry object (FirebaseAppIndex), which cannot be had here.
// The app creates the implementation (c.c.b.h.i.l) itself and keeps it in the weak reference below.
package c.c.b.h;

import java.lang.ref.WeakReference;

/**
 * The app index of the default app.
 */
public abstract class b_2 {

    /** the current instance (guarded by b_2.class) */
    public static WeakReference<b_2> a;
}

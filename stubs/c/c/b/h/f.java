// Stand-in for the Firebase App Indexing user-action log (FirebaseUserActions), which cannot be had
// here. Its implementation is c.c.b.h.i.s, one per default app.
package c.c.b.h;

import c.c.b.h.i.s;

/**
 * Log of the user's actions.
 */
public abstract class f {

    private static f instance = null;
    private static c.c.b.c_2 instanceApp = null;

    /**
     * @return the log of the default app (created on first use)
     * @throws IllegalStateException when the default app is not initialized
     */
    public static synchronized f a() {
        final c.c.b.c_2 app = c.c.b.c_2.c();
        if (instance == null || instanceApp != app) {
            instance = new s();
            instanceApp = app;
        }
        return instance;
    }
}

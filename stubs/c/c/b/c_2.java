// Stand-in for the Firebase app object (FirebaseApp), which cannot be had here. The library starts it
// from its own content provider; here the application calls initializeApp(Context) once.
package c.c.b;

import android.content.Context;

/**
 * The default app object: holds the application context.
 */
public final class c_2 {

    private static c_2 defaultApp = null;

    /** application context */
    public final Context a;

    private c_2(final Context context) {
        this.a = context;
    }

    /**
     * Creates the default app object from the application's context (again only when the
     * application changes).
     * @param context any context of the application
     * @return the default app object
     */
    public static synchronized c_2 initializeApp(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.a != appContext) {
            defaultApp = new c_2(appContext);
        }
        return defaultApp;
    }

    /**
     * @return the default app object
     * @throws IllegalStateException when initializeApp has not been called in this process
     */
    public static synchronized c_2 c() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default app is not initialized in this process. Call initializeApp(Context) first.");
        }
        return defaultApp;
    }

    /**
     * Checks that the app object is usable.
     * @throws IllegalStateException when it has no context
     */
    public void a() {
        if (a == null) {
            throw new IllegalStateException("App has no context");
        }
    }
}

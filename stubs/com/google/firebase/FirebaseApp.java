// Stand-in for the Firebase app object (FirebaseApp), which cannot be had here. The library starts it
// from its own content provider; here the application calls initializeApp(Context) once.
package com.google.firebase;

import android.content.Context;

/**
 * The default app object: holds the application context.
 */
public final class FirebaseApp {

    private static FirebaseApp defaultApp = null;

    private final Context applicationContext;

    private FirebaseApp(final Context context) {
        this.applicationContext = context;
    }

    /** @return the application context */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Creates the default app object from the application's context (again only when the
     * application changes).
     * @param context any context of the application
     * @return the default app object
     */
    public static synchronized FirebaseApp initializeApp(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the default app here; Firebase's initializeApp
        // returns the existing default app unchanged, and null when no options are found in
        // resources.
        if (defaultApp == null || defaultApp.applicationContext != appContext) {
            defaultApp = new FirebaseApp(appContext);
        }
        return defaultApp;
    }

    /**
     * @return the default app object
     * @throws IllegalStateException when initializeApp has not been called in this process
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default app is not initialized in this process. Call initializeApp(Context) first.");
        }
        return defaultApp;
    }

    /**
     * Checks that the app object is usable.
     * @throws IllegalStateException when it has no context
     */
    public void checkNotDeleted() {
        if (applicationContext == null) {
            throw new IllegalStateException("App has no context");
        }
    }
}

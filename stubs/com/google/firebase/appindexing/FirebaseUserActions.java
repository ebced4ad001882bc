// Stand-in for the Firebase App Indexing user-action log (FirebaseUserActions), which cannot be had
// here. Its implementation is FirebaseUserActionsImpl, one per default app.
package com.google.firebase.appindexing;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.internal.FirebaseUserActionsImpl;

/**
 * Log of the user's actions.
 */
public abstract class FirebaseUserActions {

    private static FirebaseUserActions instance = null;
    private static FirebaseApp instanceApp = null;

    /**
     * @return the log of the default app (created on first use)
     * @throws IllegalStateException when the default app is not initialized
     */
    public static synchronized FirebaseUserActions getInstance() {
        final FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseUserActionsImpl();
            instanceApp = app;
        }
        return instance;
    }
}

// Stand-in for the Firebase App Indexing entry object (FirebaseAppIndex), which cannot be had here.
// The app creates the implementation (FirebaseAppIndexImpl) itself and keeps it in the weak reference below.
package com.google.firebase.appindexing;

import java.lang.ref.WeakReference;

/**
 * The app index of the default app.
 */
public abstract class FirebaseAppIndex {

    /** the current instance (guarded by FirebaseAppIndex.class) */
    public static WeakReference<FirebaseAppIndex> instance;
}

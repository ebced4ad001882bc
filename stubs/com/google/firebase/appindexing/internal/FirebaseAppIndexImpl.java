// Stand-in for the Firebase App Indexing implementation object, which cannot be had here. It holds
// the application context and the client that runs index requests.
package com.google.firebase.appindexing.internal;

import android.content.Context;

import com.google.firebase.appindexing.FirebaseAppIndex;

/**
 * App index of one application.
 */
public final class FirebaseAppIndexImpl extends FirebaseAppIndex {

    /** packages that may be granted access to an indexed slice */
    public static final String[] SLICE_GRANT_PACKAGES = { "com.google.android.googlequicksearchbox" };

    /** client running the index requests one at a time */
    public final IndexClient client;
    /** application context */
    public final Context context;

    public FirebaseAppIndexImpl(final Context context) {
        this.context = context;
        this.client = new IndexClient();
    }
}

// Stand-in for the Firebase App Indexing invalid-argument exception, which cannot be had here.
package com.google.firebase.appindexing;

/**
 * An indexable or action that the index rejects.
 */
public class FirebaseAppIndexingInvalidArgumentException extends Exception {

    /**
     * Extends Exception directly; in Firebase it extends FirebaseAppIndexingException.
     */
    public FirebaseAppIndexingInvalidArgumentException(final String message) {
        super(message);
    }
}

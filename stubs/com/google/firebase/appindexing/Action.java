// Stand-in for the Firebase App Indexing user action (Action), which cannot be had here.
package com.google.firebase.appindexing;

/**
 * A user action on an indexed object.
 */
public interface Action {
}

// Stand-in for the Firebase App Indexing action metadata, which cannot be had here.
package com.google.firebase.appindexing.internal;

/**
 * Metadata of a user action.
 */
public final class ActionMetadata {

    /** whether the action may be uploaded */
    public final boolean upload;

    public ActionMetadata(final boolean upload) {
        this.upload = upload;
    }
}

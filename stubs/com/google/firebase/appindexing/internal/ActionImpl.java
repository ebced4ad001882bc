// Stand-in for the Firebase App Indexing action implementation, which cannot be had here.
package com.google.firebase.appindexing.internal;

import android.os.Bundle;

import com.google.firebase.appindexing.Action;

/**
 * One user action on an object (type, object name and url, metadata, properties).
 */
public final class ActionImpl implements Action {

    /** action type, e.g. "ViewAction" */
    public final String type;
    /** object name */
    public final String name;
    /** object url */
    public final String url;
    /** object's same-as url (may be null) */
    public final String sameAs;
    /** metadata */
    public final ActionMetadata metadata;
    /** action status (may be null) */
    public final String status;
    /** extra properties */
    public final Bundle properties;

    public ActionImpl(final String type, final String name, final String url, final String sameAs, final ActionMetadata metadata,
            final String status, final Bundle properties) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.sameAs = sameAs;
        this.metadata = metadata;
        this.status = status;
        this.properties = properties;
    }
}

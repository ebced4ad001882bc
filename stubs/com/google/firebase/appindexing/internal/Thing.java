// Stand-in for the Firebase App Indexing indexable object (Thing), which cannot be had here.
package com.google.firebase.appindexing.internal;

import android.os.Bundle;

import com.google.firebase.appindexing.Indexable;

/**
 * One indexable object: properties, metadata, url and type.
 */
public final class Thing implements Indexable {

    /** properties (name, description, ...) */
    public final Bundle properties;
    /** metadata */
    public final Metadata metadata;
    /** url */
    public final String url;
    /** type */
    public final String type;

    public Thing(final Bundle properties, final Metadata metadata, final String url, final String type) {
        this.properties = properties;
        this.metadata = metadata;
        this.url = url;
        this.type = type;
    }

    /**
     * Metadata of an indexable object.
     */
    public static final class Metadata {

        /** whether the object may be shown offline */
        public final boolean worksOffline;
        /** ranking score */
        public final int score;
        /** account the object belongs to (may be null) */
        public final String accountEmail;
        /** extra metadata (slice uri, grant flags, ...) */
        public final Bundle extras;

        public Metadata(final boolean worksOffline, final int score, final String accountEmail, final Bundle extras) {
            this.worksOffline = worksOffline;
            this.score = score;
            this.accountEmail = accountEmail;
            this.extras = extras;
        }
    }
}

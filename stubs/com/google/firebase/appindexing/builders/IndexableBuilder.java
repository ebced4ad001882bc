// Stand-in for the Firebase App Indexing indexable builder base, which cannot be had here.
package com.google.firebase.appindexing.builders;

import android.os.Bundle;

/**
 * Collects the properties, url and type of one indexable.
 */
public class IndexableBuilder {

    /** properties */
    public final Bundle properties = new Bundle();
    /** type */
    public final String type;
    /** url */
    public String url;

    protected IndexableBuilder(final String type) {
        this.type = type;
    }

    /**
     * Puts a text property.
     * @param key property name
     * @param value value
     * @return this
     */
    public IndexableBuilder put(final String key, final String value) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        properties.putString(key, value);
        return this;
    }
}

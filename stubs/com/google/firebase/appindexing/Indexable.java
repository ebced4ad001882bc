// Stand-in for the Firebase App Indexing indexable (Indexable) and its plain builder, which cannot be
// had here.
package com.google.firebase.appindexing;

import com.google.firebase.appindexing.builders.IndexableBuilder;

/**
 * An object that can be put in the on-device index.
 */
public interface Indexable {

    /**
     * Builder of a plain indexable of type "Thing".
     */
    class Builder extends IndexableBuilder {
        public Builder() {
            super("Thing");
        }
    }
}

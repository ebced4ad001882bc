// Stand-in for the Firebase App Indexing index request, which cannot be had here.
package com.google.firebase.appindexing.internal;

/**
 * One index request: an action on some objects.
 */
public final class IndexRequest {

    /** put the objects in the index (replacing those with the same url) */
    public static final int UPDATE = 1;
    /** remove the objects with the given urls */
    public static final int REMOVE = 2;

    /** {@link #UPDATE} or {@link #REMOVE} */
    public final int action;
    /** objects to index (UPDATE) */
    public final Thing[] things;
    /** urls to remove (REMOVE) */
    public final String[] urls;
    /** types to remove (REMOVE; unused here) */
    public final String[] types;

    public IndexRequest(final int action, final Thing[] things, final String[] urls, final String[] types) {
        this.action = action;
        this.things = things;
        this.urls = urls;
        this.types = types;
    }
}

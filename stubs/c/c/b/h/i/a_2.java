// Stand-in for the Firebase App Indexing action implementation, which cannot be had here.
package c.c.b.h.i;

import android.os.Bundle;

/**
 * One user action on an object (type, object name and url, metadata, properties).
 */
public final class a_2 implements c.c.b.h.a_2 {

    /** action type, e.g. "ViewAction" */
    public final String type;
    /** object name */
    public final String name;
    /** object url */
    public final String url;
    /** object's same-as url (may be null) */
    public final String sameAs;
    /** metadata */
    public final f metadata;
    /** action status (may be null) */
    public final String status;
    /** extra properties */
    public final Bundle properties;

    public a_2(final String type, final String name, final String url, final String sameAs, final f metadata,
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

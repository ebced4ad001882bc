// Stand-in for the Firebase App Indexing invalid-argument exception, which cannot be had here.
package c.c.b.h;

/**
 * An indexable or action that the index rejects.
 */
public class d_2 extends Exception {

    public d_2(final String message) {
        super(message);
    }
}

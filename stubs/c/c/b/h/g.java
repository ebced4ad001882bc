// Stand-in for the Firebase App Indexing indexable (Indexable) and its plain builder, which cannot be
// had here.
package c.c.b.h;

/**
 * An object that can be put in the on-device index.
 */
public interface g {

    /**
     * Builder of a plain indexable of type "Thing".
     */
    class a_2 extends h.a_2 {
        public a_2() {
            super("Thing");
        }
    }
}

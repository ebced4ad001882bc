// Stand-in for the Firebase App Indexing user action (Action), which cannot be had here.
package c.c.b.h;

/**
 * A user action on an indexed object.
 */
public interface a_2 {
}

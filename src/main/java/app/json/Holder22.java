/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder22 {
	public final static Holder22 INSTANCE = new Holder22 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder23 {
	public final static Holder23 INSTANCE = new Holder23 ();
}

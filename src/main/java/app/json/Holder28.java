/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder28 {
	public final static Holder28 INSTANCE = new Holder28 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder17 {
	public final static Holder17 INSTANCE = new Holder17 ();
}

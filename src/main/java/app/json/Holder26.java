/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder26 {
	public final static Holder26 INSTANCE = new Holder26 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder06 {
	public final static Holder06 INSTANCE = new Holder06 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder20 {
	public final static Holder20 INSTANCE = new Holder20 ();
}

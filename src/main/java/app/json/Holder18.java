/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder18 {
	public final static Holder18 INSTANCE = new Holder18 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder37 {
	public final static Holder37 INSTANCE = new Holder37 ();
}

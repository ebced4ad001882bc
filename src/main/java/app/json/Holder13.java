/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder13 {
	public final static Holder13 INSTANCE = new Holder13 ();
}

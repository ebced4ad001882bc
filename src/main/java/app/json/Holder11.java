/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder11 {
	public final static Holder11 INSTANCE = new Holder11 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder14 {
	public final static Holder14 INSTANCE = new Holder14 ();
}

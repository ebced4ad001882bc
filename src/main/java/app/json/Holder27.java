/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder27 {
	public final static Holder27 INSTANCE = new Holder27 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder12 {
	public final static Holder12 INSTANCE = new Holder12 ();
}

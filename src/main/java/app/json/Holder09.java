/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder09 {
	public final static Holder09 INSTANCE = new Holder09 ();
}

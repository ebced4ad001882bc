/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder10 {
	public final static Holder10 INSTANCE = new Holder10 ();
}

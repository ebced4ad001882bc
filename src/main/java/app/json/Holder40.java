/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder40 {
	public final static Holder40 INSTANCE = new Holder40 ();
}

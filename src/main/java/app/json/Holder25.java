/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder25 {
	public final static Holder25 INSTANCE = new Holder25 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder15 {
	public final static Holder15 INSTANCE = new Holder15 ();
}

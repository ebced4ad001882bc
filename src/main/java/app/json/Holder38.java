/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder38 {
	public final static Holder38 INSTANCE = new Holder38 ();
}

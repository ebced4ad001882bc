/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder16 {
	public final static Holder16 INSTANCE = new Holder16 ();
}

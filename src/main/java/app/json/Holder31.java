/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder31 {
	public final static Holder31 INSTANCE = new Holder31 ();
}

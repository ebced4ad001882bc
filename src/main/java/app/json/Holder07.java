/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder07 {
	public final static Holder07 INSTANCE = new Holder07 ();
}

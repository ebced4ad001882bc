/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder34 {
	public final static Holder34 INSTANCE = new Holder34 ();
}

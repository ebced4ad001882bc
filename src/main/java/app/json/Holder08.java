/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder08 {
	public final static Holder08 INSTANCE = new Holder08 ();
}

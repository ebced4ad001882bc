/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder35 {
	public final static Holder35 INSTANCE = new Holder35 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder36 {
	public final static Holder36 INSTANCE = new Holder36 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder29 {
	public final static Holder29 INSTANCE = new Holder29 ();
}

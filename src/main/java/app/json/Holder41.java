/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder41 {
	public final static Holder41 INSTANCE = new Holder41 ();
}

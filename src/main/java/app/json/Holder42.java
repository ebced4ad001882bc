/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder42 {
	public final static Holder42 INSTANCE = new Holder42 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder24 {
	public final static Holder24 INSTANCE = new Holder24 ();
}

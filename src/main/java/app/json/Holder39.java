/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder39 {
	public final static Holder39 INSTANCE = new Holder39 ();
}

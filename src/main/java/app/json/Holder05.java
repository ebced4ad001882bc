/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder05 {
	public final static Holder05 INSTANCE = new Holder05 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder30 {
	public final static Holder30 INSTANCE = new Holder30 ();
}

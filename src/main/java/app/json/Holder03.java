/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder03 {
	public final static Holder03 INSTANCE = new Holder03 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder19 {
	public final static Holder19 INSTANCE = new Holder19 ();
}

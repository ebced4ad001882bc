/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder02 {
	public final static Holder02 INSTANCE = new Holder02 ();
}

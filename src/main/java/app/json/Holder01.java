/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder01 {
	public final static Holder01 INSTANCE = new Holder01 ();
}

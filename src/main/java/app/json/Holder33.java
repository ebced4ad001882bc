/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder33 {
	public final static Holder33 INSTANCE = new Holder33 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder04 {
	public final static Holder04 INSTANCE = new Holder04 ();
}

/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder32 {
	public final static Holder32 INSTANCE = new Holder32 ();
}

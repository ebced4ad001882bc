/*
 * Exposes one eagerly created shared instance of a stateless final class.
 */
package app.json;

public final class Holder21 {
	public final static Holder21 INSTANCE = new Holder21 ();
}

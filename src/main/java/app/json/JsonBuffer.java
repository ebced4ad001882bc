/*
 * Wraps a public StringBuilder presized to 1000 characters; toString returns its contents.
 */
package app.json;

public final class JsonBuffer {

	public final StringBuilder buffer = new StringBuilder (1000);

	@Override
	public String toString () { return buffer.toString (); }
}

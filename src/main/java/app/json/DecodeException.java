/*
 * Unchecked decode error; the constructor passes only the message to RuntimeException.
 */
package app.json;

public class DecodeException extends RuntimeException {

	public DecodeException (
		final String message,
		final int line,
		final long column,
		final long offset,
		final long length
	) { super (message); }
}

package app.json;

public final class LineTrackingReader {

	/** Character sequence to parse from. */
	public final CharSequence text;

	/** Current line that’s being parsed. */
	public int line = 1;

	/** Current column on the current line that’s being parsed. */
	public int column = 1;

	/** Current position that’s being parsed. */
	public int position = 0;

	/**
	 * Constructs a new {@code LineTrackingReader} backed by the given character
	 * sequence.
	 *
	 * @param   charSequence  characters to read, must not be null
	 */
	public LineTrackingReader (final CharSequence charSequence) {
		// Null is rejected here, so it fails at construction instead of on the first read.
		if (charSequence == null) throw new NullPointerException ();
		this.text = charSequence;
	}

	/**
	 * Steps back one character but leaves line unchanged, so call it only after a character that
	 * did not end a line.
	 */
	public void unread () {
		-- position;
		-- column;
	}

	/**
	 * Reads the next character from the backing character sequence and updates
	 * the internal line and column counters as necessary by searching
	 * back through the character sequence to detect what the previous
	 * character was if a parsing decision needs to be made about the current
	 * character.
	 *
	 * @return  read character, or -1 at the end of the sequence
	 */
	public int read () {
		// At the end nothing advances, so every later call also returns -1.
		if (position < text.length ()) {
			final char c = text.charAt (position ++);

			switch (c) {
				// A line break starts the next line at column 1, as the first line starts.
				case '\r':
					column = 1;
					line ++;
					break;

				case '\n':
					// The look-behind at position - 2 needs at least two characters read; a
					// leading '\n' is a line break of its own.
					if (position > 1) {
						// A '\n' right after '\r' is the same line break, so neither line nor
						// column changes again.
						if (text.charAt
							(position - 2) != '\r') {
							column = 1;
							line ++;
						}
					} else {
						column = 1;
						line ++;
					}
					break;

				default:
					column ++;
					break;
			}

			return c;
		}

		return -1;
	}

	/** Returns the part of the current line read so far. */
	@Override
	public String toString () {
		// After reading "ab", column is 3 and position 2, giving indices 0 to 1.
		return text.subSequence (position - column + 1, position).toString ();
	}
}

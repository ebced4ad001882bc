/*
 * Carries one key, fixed at construction and possibly null, that is used to order events.
 */
package app.analytics.dispatch;

/**
 * An event identified by a key; KeyComparator orders events by it.
 */
public class KeyedEvent {
	/** The key, or null. */
	public final String key;

	public KeyedEvent(final String key) {
		this.key = key;
	}
}

package app.ui;

/**
 * Store of in-app message records and their display history. {@link SqlMessageStore} is the
 * implementation.
 */
public interface MessageStore {
}

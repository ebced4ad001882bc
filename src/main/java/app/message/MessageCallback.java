package app.message;

/**
 * Receives display, click and dismiss notifications for an event's message.
 */
public interface MessageCallback {
	void onDisplay(Event2 event);
	void onMessageClick(Event2 event, MessageRecord activeMessage);
	void onDismiss(Event2 event);
}

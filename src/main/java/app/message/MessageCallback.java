/*
 * Callback notified when an in-app message is displayed, clicked or dismissed.
 */
package app.message;

public interface MessageCallback {
	void onDisplay(InAppMessageEvent event);
	void onMessageClick(InAppMessageEvent event, MessageRecord activeMessage);
	void onDismiss(InAppMessageEvent event);
}

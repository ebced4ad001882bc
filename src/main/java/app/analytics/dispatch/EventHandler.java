/*
 * Callback contract for handing an incoming push message to a handler.
 */
package app.analytics.dispatch;

import app.push.message.IncomingMessage;

public interface EventHandler {
	void handleEvent(IncomingMessage imsg);
}

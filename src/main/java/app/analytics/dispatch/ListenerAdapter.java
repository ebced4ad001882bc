/*
 * Base class that implements both EventHandler and SessionListener with empty methods, so
 * subclasses override only the callbacks they need.
 */
package app.analytics.dispatch;

import app.push.message.IncomingMessage;
import app.mobile.sdk.session.Session;

public abstract class ListenerAdapter implements EventHandler, SessionListener {
	@Override
	public void handleEvent(final IncomingMessage imsg) {
	}

	@Override
	public void onSessionStart(final Session session) {
	}

	@Override
	public void onSessionEnd(final Session session) {
	}
}

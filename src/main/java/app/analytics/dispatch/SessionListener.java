/*
 * Callbacks invoked when a session starts and when it ends.
 */
package app.analytics.dispatch;

import app.mobile.sdk.session.Session;

public interface SessionListener {
	void onSessionStart(Session session);

	void onSessionEnd(Session session);
}

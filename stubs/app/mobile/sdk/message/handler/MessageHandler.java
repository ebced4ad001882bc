// Stand-in for the SDK component framework's message dispatch contract (the SDK core that
// dispatches is not part of this app).
package app.mobile.sdk.message.handler;

import app.mobile.sdk.message.MessageEvent;

/**
 * Receives the SDK core's messages: kind 2 analytics events, kind 1 diagnostic events.
 */
public interface MessageHandler {
    void dispatchMessage(int kind, MessageEvent event);
}

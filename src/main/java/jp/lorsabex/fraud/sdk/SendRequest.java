/*
 * Holds the listener, the forceInitialize flag and the session id that sendData fixed, so the
 * queued send uses the id chosen at call time, not at run time.
 */
package jp.lorsabex.fraud.sdk;

/**
 * One sendData call, waiting in the SDK's worker queue; SendTask runs it.
 */
public class SendRequest {
    public SDKListener listener;
    public boolean forceInitialize;
    public String sessionId;

    public SendRequest(SDKListener listener, boolean forceInitialize, String sessionId) {
        this.listener = listener;
        this.forceInitialize = forceInitialize;
        this.sessionId = sessionId;
    }
}

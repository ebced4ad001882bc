/*
 * An exception carrying an error type next to its message, so that callers can branch on the type
 * instead of parsing the text.
 */
package jp.lorsabex.fraud.sdk;

/**
 * An error reported to SDKListener.onError. getMessage() gives its text.
 */
public class FraudAlertSDKError extends Exception {
    public final FraudAlertSDKErrorType type;

    public FraudAlertSDKError(FraudAlertSDKErrorType type, String message) {
        super(message);
        this.type = type;
    }
}

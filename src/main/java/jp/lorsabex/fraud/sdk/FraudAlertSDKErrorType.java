/*
 * The kinds of failure an SDKListener can receive: two from uploading, one from reading the
 * settings, and two from calling the SDK in the wrong order.
 */
package jp.lorsabex.fraud.sdk;

public enum FraudAlertSDKErrorType {
    /** The server kept answering 408/504 until networkTimeout ran out. */
    FRAUD_ALERT_SDK_ERROR_TYPE_NETWORK_TIMEOUT,
    /** Any other status than 200, or an I/O failure. */
    FRAUD_ALERT_SDK_ERROR_TYPE_NETWORK_ERROR,
    /** The setting file is missing, is not JSON, or has no apiEndPoint. */
    FRAUD_ALERT_SDK_ERROR_TYPE_INVALID_SETTING_FILE,
    /** initializeWith was called again after it had succeeded. */
    FRAUD_ALERT_SDK_ERROR_TYPE_DUPLICATION,
    /** sendData was called before initializeWith had succeeded. */
    FRAUD_ALERT_SDK_ERROR_TYPE_NOT_INITIALIZED
}

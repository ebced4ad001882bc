/*
 * A callback pair shared by initialization and upload. initializeWith calls it before returning,
 * and sendData's upload result arrives on the SDK worker thread.
 */
package jp.lorsabex.fraud.sdk;

/**
 * Result of FraudAlertSDK.initializeWith and FraudAlertSDK.sendData. One of the two methods is
 * called once per call.
 */
public interface SDKListener {

    void onSuccess();

    void onError(FraudAlertSDKError error);
}

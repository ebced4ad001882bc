package app.passbook.handler;

import jp.lorsabex.fraud.sdk.FraudAlertSDKError;
import jp.lorsabex.fraud.sdk.SDKListener;
import jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity;

/**
 * 不正検知結果コールバックリスナ
 */
public class IdpwFraudListener implements SDKListener {
    
    /**
     * Constructor
     * @param activity running activity
     */
    public IdpwFraudListener(IDPWRegisterPrActivity activity) {
    }

    /* (非 Javadoc)
     * @see jp.lorsabex.fraud.sdk.SDKListener#onSuccess()
     */
    @Override
    public void onSuccess() {
    }

    /* (非 Javadoc)
     * @see jp.lorsabex.fraud.sdk.SDKListener#onError(jp.lorsabex.fraud.sdk.FraudAlertSDKError)
     */
    @Override
    public void onError(FraudAlertSDKError e) {
    }
}

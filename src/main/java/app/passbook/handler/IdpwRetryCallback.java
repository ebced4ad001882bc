/*
 * On a successful response, clears the account data, sets the application's appliLocked flag and
 * then submits a login again with the credentials the activity holds.
 */
package app.passbook.handler;

import java.util.Map;

import jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity;

/**
 * ログイン登録通信完了コールバックリスナ
 */
public class IdpwRetryCallback extends IDPWRegisterPrActivity.CompletionCallback {
    /** running activity */
    public final IDPWRegisterPrActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public IdpwRetryCallback(IDPWRegisterPrActivity activity) {
        // CompletionCallback is an inner class, so activity.super() supplies the enclosing
        // IDPWRegisterPrActivity instance.
        activity.super();
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity.CompletionCallback#onSuccess(java.util.Map)
     */
    @Override
    public void onSuccess(Map<String, Object> args) {
        // Runs before submitLogin, so the repeated login starts only after the account data has
        // been cleared.
        IDPWRegisterPrActivity.clearAccountData(activity);
        activity.application.appliLocked = true;
        IDPWRegisterPrActivity.submitLogin(activity, activity.credentials);
    }
}

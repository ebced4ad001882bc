/*
 * Hands the response map of a successful login-registration request, unchanged, to
 * IDPWRegisterPrActivity.handleRegisterResult together with the activity the callback was built
 * for.
 */
package app.passbook.handler;

import java.util.Map;

import jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity;

/**
 * ログイン登録通信完了コールバックリスナ
 */
public class IdpwCompletionCallback extends IDPWRegisterPrActivity.CompletionCallback {
    /** running activity */
    public final IDPWRegisterPrActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public IdpwCompletionCallback(IDPWRegisterPrActivity activity) {
        // CompletionCallback is an inner class of IDPWRegisterPrActivity, so its constructor needs
        // an enclosing instance; activity.super() binds it to the given activity.
        activity.super();
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity.CompletionCallback#onSuccess(java.util.Map)
     */
    @Override
    public void onSuccess(Map<String, Object> args) {
        IDPWRegisterPrActivity.handleRegisterResult(activity, args);
    }
}

/*
 * On a successful registration request, re-enables nextButton and closes FirstRegisterPrActivity
 * with RESULT_OK. The response map is returned to the caller in the extra
 * contentMap_from_FirstRegisterPrActivity.
 */
package app.passbook.handler;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

import jp.co.talvozo.android.passbook.activity.FirstRegisterPrActivity;

/**
 * 登録通信処理完了コールバックリスナ
 */
public class RegisterResultCallback extends FirstRegisterPrActivity.RequestErrorHandler {
    /** running activity */
    public final FirstRegisterPrActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public RegisterResultCallback(FirstRegisterPrActivity activity) {
        // RequestErrorHandler is an inner class, so activity.super() supplies the enclosing
        // FirstRegisterPrActivity instance.
        activity.super();
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see jp.co.talvozo.android.passbook.activity.FirstRegisterPrActivity.RequestErrorHandler#onSuccess(java.util.Map)
     */
    @Override
    public void onSuccess(Map<String, Object> args) {
        activity.nextButton.setEnabled(true);

        Intent intent = new Intent();
        // The cast selects the Serializable overload of putExtra; it throws ClassCastException if
        // the Map that is passed in does not implement Serializable.
        intent.putExtra("contentMap_from_FirstRegisterPrActivity",
                (Serializable) args);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}

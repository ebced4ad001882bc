/*
 * Receives the outcome of the OTP registration request. On success, the OTP key given at
 * construction is saved in the private "appli_info" preferences. The completion screen is then
 * started, and this screen finishes with RESULT_OK. Each failure path instead shows a dialog
 * through OtpRegisterActivity.showMessage and re-enables nextButton so the user can try again.
 */
package app.passbook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.InterruptedIOException;
import java.util.Map;

import app.net.task.ResponseListener;
import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.OtpCompleteActivity;
import jp.co.talvozo.android.passbook.activity.OtpRegisterActivity;

/**
 * OTP登録通信完了コールバック
 */
public class OtpRegisterCallback implements ResponseListener {
    /** running activity */
    public final OtpRegisterActivity activity;
    /** OTP user key */
    public final String otpKey;
    
    /**
     * Constructor
     * @param activity running activity
     * @param otpKey OTP user key
     */
    public OtpRegisterCallback(OtpRegisterActivity activity, String otpKey) {
        this.activity = activity;
        this.otpKey = otpKey;
    }

    /* (非 Javadoc)
     * @see app.net.task.ResponseListener#onSuccess(java.util.Map)
     */
    @Override
    public void onSuccess(Map<String, Object> arg0) {
        SharedPreferences mSharedPref = activity.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
        Editor editor = mSharedPref.edit();
        editor.putString("otp_use_key", otpKey);
        // commit() writes synchronously, so the key is stored before the completion screen is
        // started.
        editor.commit();

        Intent intent = new Intent(activity, OtpCompleteActivity.class);
        activity.startActivity(intent);
        // The Intent that started OtpCompleteActivity is also returned as the result data to
        // whichever activity launched this screen.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /* (非 Javadoc)
     * @see app.net.task.ResponseListener#onMessage(java.lang.String)
     */
    @Override
    public void onMessage(String arg0) {
        OtpRegisterActivity.showMessage(activity, R.array.msg_904, true,
                new Object[]{activity.getResources().getString(R.string.relay_response_err)});
        activity.nextButton.setEnabled(true);
    }

    /* (非 Javadoc)
     * @see app.net.task.ResponseListener#onHttpError(int)
     */
    @Override
    public void onHttpError(int arg0) {
        // The status code is appended in parentheses to the error text: a 503 reply shows the
        // http_status_err string followed by "(503)".
        OtpRegisterActivity.showMessage(activity, R.array.msg_904, false,
                new Object[]{activity.getResources().getString(R.string.http_status_err) + "(" + arg0 + ")"});
        activity.nextButton.setEnabled(true);
    }

    /* (非 Javadoc)
     * @see app.net.task.ResponseListener#onError(java.lang.String, java.lang.String)
     */
    @Override
    public void onError(String errCode, String message) {
        // Codes "1" and "2" differ only in the third argument, true or false. Any other code, null
        // included, is shown the same way as "1".
        if("1".equals(errCode)) {
            OtpRegisterActivity.showMessage(activity, R.array.msg_905, true, new Object[]{message});
        } else if("2".equals(errCode)) {
            OtpRegisterActivity.showMessage(activity, R.array.msg_905, false, new Object[]{message});
        } else {
            OtpRegisterActivity.showMessage(activity, R.array.msg_905, true, new Object[]{message});
        }

        activity.nextButton.setEnabled(true);
    }

    /* (非 Javadoc)
     * @see app.net.task.ResponseListener#onFailure(java.lang.Throwable)
     */
    @Override
    public void onFailure(Throwable arg0) {
        // An interrupted or timed-out read (InterruptedIOException, which SocketTimeoutException
        // extends) gets msg_901 with no arguments. Every other throwable gets msg_904 with the
        // relay_system_err text.
        if(arg0 instanceof InterruptedIOException) {
            OtpRegisterActivity.showMessage(activity, R.array.msg_901, false, new Object[0]);
        } else {
            OtpRegisterActivity.showMessage(activity, R.array.msg_904, false,
                    new Object[]{activity.getResources().getString(R.string.relay_system_err)});
        }
        activity.nextButton.setEnabled(true);
    }
}

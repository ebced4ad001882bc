/*
 * When DetailUpdateManager reports its result, sets step to 2 on the completion screen and closes
 * that screen with RESULT_OK.
 */
package app.passbook.handler;

import android.app.Activity;

import app.net.task.DetailUpdateManager;
import jp.co.talvozo.android.passbook.activity.RegisterCompleteActivity;

/**
 * 登録処理完了コールバック
 */
public class RegisterFinishCallback implements DetailUpdateManager.ResultCallback {
    /** running activity */
    public final RegisterCompleteActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public RegisterFinishCallback(RegisterCompleteActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see app.net.task.DetailUpdateManager.ResultCallback#onResult(int)
     */
    @Override
    public void onResult(int accountNum) {
        activity.step = 2;
        // setResult has to come before finish(), because a result set after the activity has
        // finished is not delivered to the caller.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}

/*
 * Handles a progress report from AccountLoader. Unless the load has reached 100 percent it forces
 * step to 2, and in every case it then advances through RegisterCompleteActivity.runStep.
 */
package app.passbook.handler;

import app.net.task.AccountLoader;
import jp.co.talvozo.android.passbook.activity.RegisterCompleteActivity;

/**
 * 登録進捗コールバック
 */
public class RegisterProgressCallback implements AccountLoader.StatusCallback {
    /** running activity */
    public final RegisterCompleteActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public RegisterProgressCallback(RegisterCompleteActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see app.net.task.AccountLoader.StatusCallback#onResult(int)
     */
    @Override
    public void onResult(int percentage) {
        // At 100, step keeps its current value; at 40, step becomes 2 before runStep is called.
        if(100 != percentage) {
            activity.step = 2;
        }
        RegisterCompleteActivity.runStep(activity);
    }
}

/*
 * Shows the registration-complete screen; tapping start runs a step counter, with step 0 loading
 * the account and step 1 starting a detail update, each given its own callback.
 */
package jp.co.talvozo.android.passbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.net.task.AccountLoader;
import app.net.task.DetailUpdateManager;
import app.net.task.LifecycleTracker;

import app.passbook.handler.RegisterFinishCallback;
import app.passbook.handler.RegisterProgressCallback;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;

public class RegisterCompleteActivity extends ExtendedActivity {
    /**
     * Starting at 2, the idle step, means runStep does nothing until the start button resets it to
     * 0.
     */
    public int step = 2;
    public LifecycleTracker screenTracker = null;

    // Runs the work of the current step, then advances to the next one
    public static void runStep(RegisterCompleteActivity RegisterCompleteActivity) {
        // Steps 0 and 1 start their task and then increment step, so the next call runs the
        // following step; step 2 returns unchanged and any other value is ignored.
        int i = RegisterCompleteActivity.step;
        if (i == 0) {
            RegisterCompleteActivity.step = 0;
            AccountLoader accountLoader = new AccountLoader(RegisterCompleteActivity);
            accountLoader.callback = new RegisterProgressCallback(RegisterCompleteActivity);
            accountLoader.fetchAccount();
        } else if (i == 1) {
            RegisterCompleteActivity.step = 1;
            DetailUpdateManager detailUpdateManager = new DetailUpdateManager(RegisterCompleteActivity, "8d14f6b2c09e7a35d1c4b8e2a6f03957");
            detailUpdateManager.callback = new RegisterFinishCallback(RegisterCompleteActivity);
            detailUpdateManager.startDetailUpdate();
        } else if (i == 2) {
            RegisterCompleteActivity.step = 2;
            return;
        } else {
            return;
        }
        // Reached only from steps 0 and 1, turning 0 into 1 and 1 into 2.
        RegisterCompleteActivity.step++;
    }

    @Override
    public void setupScreen(Bundle bundle) {
        setContentView(R.layout.activity_register_complete);
        screenTracker = new LifecycleTracker();
        ((Button) findViewById(R.id.startButton)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                RegisterCompleteActivity RegisterCompleteActivity = RegisterCompleteActivity.this;
                // Resetting to 0 restarts the sequence from the account load on every tap.
                RegisterCompleteActivity.step = 0;
                RegisterCompleteActivity.runStep(RegisterCompleteActivity);
            }
        });
    }

    @Override
    public void onScreenPause() {
        screenTracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        // Each resume reports this screen as "SettingCompleteScreen".
        screenTracker.trackState(this, "SettingCompleteScreen");
    }

    @Override
    public void onBackPressed() {
        // Back shows a finish dialog instead of leaving the screen.
        new AppliFinishDialog(this, 2).show();
    }
}

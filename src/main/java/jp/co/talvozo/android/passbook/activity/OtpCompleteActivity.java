/*
 * Completion screen with a home button and a custom back handler. Home opens TopPrActivity only
 * when application.viewId is "otp", then always finishes this screen with an upward slide
 * animation; back shows AppliFinishDialog instead of leaving.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.net.task.LifecycleTracker;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;

/**
 * ＯＴＰ完了画面です。
 *
 */
public class OtpCompleteActivity extends ExtendedActivity {

    public LifecycleTracker tracker;
    @Override
    public void setupScreen(Bundle savedInstanceState) {

        setContentView(R.layout.activity_otp_complete);
        tracker = new LifecycleTracker();

        // ホームボタン
        Button homeButton = (Button)findViewById(R.id.otpCompleteHomeButton);

        // ホームボタン押下イベント
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // For any other viewId the screen only finishes, so the activity below it comes
                // back.
                if ("otp".equals(application.viewId)) {
                    Intent intent = new Intent(OtpCompleteActivity.this, TopPrActivity.class);
                    startActivity(intent);
                }
                OtpCompleteActivity.this.finish();
                OtpCompleteActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out_up);
            }
        });
    }

    @Override
    public void onScreenPause() {
        tracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        tracker.trackState(this, "Otp_CompleteScreen");
    }

    @Override
    public void onBackPressed() {
        // アプリ終了確認ダイアログを表示します。
        AppliFinishDialog appliFinishDiaglog = new AppliFinishDialog(OtpCompleteActivity.this, 2);
        // Back never calls finish here; what happens next is up to the dialog, which is created
        // with the argument 2.
        appliFinishDiaglog.show();
    }
}

/*
 * Shows the terms-of-use screen, whose text comes from a ServerDateTask created with "usepolicy"
 * and is written into the rule_message view on success. The called_from extra decides whether the
 * screen was opened from app start. That choice decides which buttons show and what the back key
 * does. Failed requests show a non-cancelable MessageDialog, and its DismissHandler finishes the
 * activity.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.task.LifecycleTracker;
import app.net.task.ResponseListener;
import app.net.task.ServerDateTask;

import java.io.InterruptedIOException;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.SendPhoneInfoDialog;

/**
 * 利用規約画面.
 */
public class AgreementPrActivity extends ExtendedActivity {

    /** 状態管理用. */
    public LifecycleTracker tracker;

    /** APP起動からの起動かどうか. */
    public boolean fromAppStart;

    @Override
    public void setupScreen(Bundle savedInstanceState) {
        // 利用規約画面のコンテンツを取得
        setContentView(R.layout.activity_agreement);
        tracker = new LifecycleTracker();
        // 呼び出し元画面判定
        Intent intent = getIntent();
        String calledFrom = intent.getStringExtra("called_from");
        // A missing extra is compared as an empty string, so it counts as not coming from app
        // start.
        if ("called_from_AppStart".equals(calledFrom == null ? "" : calledFrom)) {
            fromAppStart = true;
        } else {
            fromAppStart = false;
        }
        // 同意するボタンオブジェクトを取得
        Button agree = (Button) findViewById(R.id.agree);
        // 戻るボタンオブジェクトを取得
        ImageButton backBtn = (ImageButton) findViewById(R.id.agreementBackButton);

        // From app start, the agree button is relabeled and the back button hidden, so the only
        // exits are agreeing or the finish dialog in onBackPressed. Otherwise the whole agree area
        // is hidden.
        if (fromAppStart) {
            agree.setText(R.string.RULE_POSITIVE_BUTTON_LABEL);
            backBtn.setVisibility(View.GONE);
        } else {
            ((LinearLayout)findViewById(R.id.agreeButtonLayout)).setVisibility(View.GONE);
        }

        // 同意するボタンのイベントを設定
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing only shows SendPhoneInfoDialog. This activity changes no state of its
                // own here.
                SendPhoneInfoDialog sendPhoneInfoDialog =
                    new SendPhoneInfoDialog(AgreementPrActivity.this);
                // 携帯情報送信ダイアログを表示
                sendPhoneInfoDialog.show();
            }
        });

        // 戻るボタンのイベントを設定
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 前の画面に戻る
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });


        // 利用規約の文言を取得
        ServerDateTask agreementPrTask = new ServerDateTask(AgreementPrActivity.this,
            new ResponseListener() {
                // Server error codes are ignored, leaving the rule text as the layout set it.
                @Override
                public void onError(String errorCode, String errorMessage) {
                }

                @Override
                public void onFailure(Throwable error) {
                    String message = "";
                    MessageDialog msgDialog = new MessageDialog(AgreementPrActivity.this,
                        new DismissHandler());
                    msgDialog.builder.setCancelable(false);

                    // An InterruptedIOException gets msg_901 with no extra text. Every other
                    // throwable gets msg_904 with the system error text. Both pass fromAppStart to
                    // the dialog.
                    if (error instanceof InterruptedIOException) {
                        msgDialog.showFormattedMessage(R.array.msg_901, fromAppStart);
                    } else {
                        // システムエラーが発生しました。
                        message = getResources().getString(R.string.relay_system_err);
                        msgDialog.showFormattedMessage(R.array.msg_904, fromAppStart, message);
                    }
                }

                @Override
                public void onHttpError(int statusCode) {
                    // Http status Errors
                    String statusName = getResources().getString(R.string.http_status_err);
                    MessageDialog dialog = new MessageDialog(AgreementPrActivity.this, new DismissHandler());
                    dialog.builder.setCancelable(false);
                    // The status code is appended in parentheses; for example, a status of 503
                    // shows the http_status_err text followed by "(503)".
                    dialog.showFormattedMessage(R.array.msg_904, fromAppStart, statusName + "(" + statusCode + ")");
                }

                @Override
                public void onMessage(String message) {

                }

                @Override
                public void onSuccess(final Map<String, Object> response) {
                    // Shows whatever string is under the "message" key of the response.
                    String message = (String) response.get("message");
                    // ルール画面のテキストを設定

                    TextView rule_message = (TextView) findViewById(R.id.rule_message);
                    rule_message.setText(message);
                }
        }, "usepolicy");
        // Starts the request. Results reach the listener above, which updates the view or shows an
        // error dialog.
        agreementPrTask.execute();
    }

    @Override
    public void onScreenPause() {
        tracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        tracker.trackState(this, "AgreementScreen");
    }

    @Override
    public void onBackPressed() {
        if (fromAppStart) {
            // From app start, back shows AppliFinishDialog instead of leaving. Otherwise it
            // behaves as the back button does, with the same slide animation.
            new AppliFinishDialog(this, 2).show();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * メッセージ表示ダイアログの処理完了時のイベント。
     */
    public class DismissHandler implements MessageDialog.MessageHandler {

        @Override
        public void onDismiss() {
            // Finishing here means that, once any error dialog is dismissed, the user leaves this
            // screen.
            AgreementPrActivity.this.finish();
        }

    }

}

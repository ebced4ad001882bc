/*
 * Asks whether to close the app. The positive button sets the shared application flags for a
 * restart, finishes the activity's affinity group and starts the splash screen with request 0. It
 * then hands resultCode to the activity and finishes it. The negative button only closes the
 * dialog. The constructor only configures the inherited builder, so show from DefaultDialog still
 * has to be called to create and display the dialog.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;

public class AppliFinishDialog extends DefaultDialog {

        /**
         * context must be an Activity, because the positive listener casts it in order to finish
         * it. resultCode is passed to setResult on that activity.
         */
        public AppliFinishDialog(final Context context, final int resultCode) {
                super(context);

                // The string array holds the title at index 0 and the message at index 1.
                this.builder.setTitle(context.getResources().getStringArray(R.array.msg_013)[0]);
                this.builder.setMessage(context.getResources().getStringArray(R.array.msg_013)[1]);

                String positiveButtonLabel = context.getResources().getString(R.string.FINISH_DIALOG_POSITIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // The flags on the shared application singleton are set before any
                                // activity is torn down or started, so they are already in place
                                // when the splash activity launches.
                                ExtendedApplication app = ExtendedApplication.instance;
                                app.finishOnRestart = true;
                                app.appStarted = false;
                                app.inBackground = true;
                                // finishAffinity finishes this activity and any activities below
                                // it in the current task that share its affinity.
                                ActivityCompat.finishAffinity((Activity) context);

                                // スプラッシュ画面から再表示
                                Intent intent = new Intent(context, SplashPrActivity.class);
                                // Request value 0 is the same value that MessageDialog and
                                // OtpTroubleDialog use for their restarts, while
                                // AppliInitialDialog uses 2.
                                intent.putExtra("KEY_REQUEST", 0);
                                // 要求されたActivity以上のActivityがあれば、それらのActivityを破棄
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // CLEAR_TOP only removes activities above an existing
                                // SplashPrActivity in the task; if there is no such activity, a
                                // new one is started.
                                context.startActivity(intent);

                                ((Activity) context).setResult(resultCode);

                                ((Activity) context).finish();

                                // ダイアログを閉める
                                AppliFinishDialog.this.dialog.dismiss();
                        }
                };
                // The positive button is the only path that changes application state.
                this.builder.setPositiveButton(positiveButtonLabel, positiveButtonListener);

                String negativeButtonLabel = context.getResources().getString(R.string.FINISH_DIALOG_NEGATIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // ダイアログを閉める
                                AppliFinishDialog.this.dialog.dismiss();
                        }
                };
                // The negative button leaves the application flags and the activity untouched.
                this.builder.setNegativeButton(negativeButtonLabel, negativeButtonListener);
        }
}

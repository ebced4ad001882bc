/*
 * A stand-alone dialog, not derived from DefaultDialog, that offers two choices when shown. The
 * positive button opens OtpTroubleActivity on top of the current activity. The negative button, or
 * a cancel through Back, resets the shared application flags, starts SplashPrActivity with request
 * 0 and finishes the current activity. The constructor only creates the builder; show sets the
 * text, buttons and cancel listener, then creates and displays the dialog.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.OtpTroubleActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;

public class OtpTroubleDialog {

    public Context context;
    public AlertDialog.Builder builder;
    public AlertDialog dialog;

    public void show(){

        this.builder.setTitle(context.getResources().getStringArray(R.array.msg_048)[0]);
        this.builder.setMessage(context.getResources().getStringArray(R.array.msg_048)[1]);

        this.builder.setPositiveButton(context.getResources().getString(R.string.OTP_SHOW_DIALOG_POSITIVE_BUTTON_LABEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    // The current activity is not finished here, so it stays in the task below
                    // OtpTroubleActivity.
                    Intent intent = new Intent(context, OtpTroubleActivity.class);
                    context.startActivity(intent);
            }
        });

        this.builder.setNegativeButton(context.getResources().getString(R.string.OTP_SHOW_DIALOG_NEGATIVE_BUTTON_LABEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                returnToSplash();
            }
        });

        // ダイアログがキャンセルされたときのリスナー
        this.builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // スプラッシュ画面に戻す
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancel can only come from Back, because show turns off cancelling on an outside
                // touch.
                returnToSplash();
            }
        });

        this.dialog = this.builder.create();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    /**
     * スプラッシュ画面に戻す処理。
     */
    private void returnToSplash() {
      
        // アプリケーションの状態を戻す
        ExtendedApplication app = ExtendedApplication.instance;
        // These are the same flags and values that AppliFinishDialog sets, and they are set before
        // the splash activity is started.
        app.finishOnRestart = true;
        app.appStarted = false;
        app.inBackground = true;

        // スプラッシュ画面から再表示
        Intent intent = new Intent(context, SplashPrActivity.class);
        intent.putExtra("KEY_REQUEST", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // 現在開いているActivityを破棄。
        ((Activity) context).finish();
    }
        
    // ダイアログのコンストラクタ
    public OtpTroubleDialog(Context context) {

        // context must be an Activity, because returnToSplash casts it in order to finish it.
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
        this.builder.setCancelable(true);
    }

}

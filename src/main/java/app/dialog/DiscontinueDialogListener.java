/*
 * Handles a click on the discontinue dialog by restarting the app from the splash screen. It sets
 * the application's finishOnRestart flag and clears appStarted, then starts CallSplashActivity
 * with request code 0 and CLEAR_TOP, finishes the current activity and dismisses the dialog. The
 * context must be an Activity, because it is cast for finish().
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.talvozo.android.passbook.activity.CallSplashActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.DiscontineDialog;

/**
 * ダイアログでの停止処理
 */
public class DiscontinueDialogListener implements DialogInterface.OnClickListener{

	/**
	 * Wrapper whose inner dialog field is dismissed at the end of onClick.
	 */
	public final DiscontineDialog dialog;
	/**
	 * Used to start the splash activity and then cast to Activity to finish it.
	 */
	public final Context context;

	public DiscontinueDialogListener(DiscontineDialog dialog, Context context) {
		super();
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// The single shared application instance, whose flags are read on the next start.
		ExtendedApplication application = ExtendedApplication.instance;


		// ※ ステータス・フラグともにリセット
    	application.finishOnRestart = true;
    	// Both flags are set before the new activity starts, so the splash sees the reset state.
    	application.appStarted = false;

		// スプラッシュ画面へ
		Intent intent = new Intent(context, CallSplashActivity.class);
		// Request code 0 goes under "KEY_REQUEST"; VersionUpSplashListener sends 3 under the same
		// key.
		intent.putExtra("KEY_REQUEST", 0);
        // setFlags replaces every existing flag with CLEAR_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(intent);
		((Activity) context).finish();

		// ダイアログを閉じる
		dialog.dialog.dismiss();
	}

}

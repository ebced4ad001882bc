/*
 * Handles the version-up dialog's click by restarting from the splash screen. It sets the
 * application's finishOnRestart flag and clears appStarted, starts CallSplashActivity with request
 * code 3 and CLEAR_TOP, finishes the current activity, then dismisses the dialog. The context must
 * be an Activity for the cast in finish().
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.talvozo.android.passbook.activity.CallSplashActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.VersionUpDialog;

/**
 * ダイアログリスナー
 */
public class VersionUpSplashListener implements DialogInterface.OnClickListener{

	public final VersionUpDialog dialog;
	public final Context context;

	public VersionUpSplashListener(VersionUpDialog dialog, Context context) {
		super();
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// The flags are changed on the single shared application instance.
		ExtendedApplication application = ExtendedApplication.instance;

		// ※ ステータス・フラグともにリセット
    	application.finishOnRestart = true;
    	application.appStarted = false;

		// スプラッシュ画面へ
		Intent intent = new Intent(context, CallSplashActivity.class);
		// Request code 3 under "KEY_REQUEST"; DiscontinueDialogListener sends 0 under the same
		// key.
		intent.putExtra("KEY_REQUEST", 3);
        // setFlags replaces every existing flag with CLEAR_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(intent);
		((Activity) context).finish();

		// ダイアログを閉じる
		dialog.dialog.dismiss();
	}

}

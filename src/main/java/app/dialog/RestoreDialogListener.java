/*
 * Handles the OK click on a restore dialog. It dismisses the dialog first, sets the application's
 * finishOnRestart flag and clears appStarted, then starts SplashPrActivity through the restore
 * host's context with CLEAR_TOP. Unlike the other restart listeners, it does not finish the
 * current activity itself.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.DefaultDialog;
import jp.co.talvozo.android.passbook.component.RestoreDialog;

/**
 * OKダイアログのリスナクラス
 */
public class RestoreDialogListener implements DialogInterface.OnClickListener {

	/**
	 * Supplies the context used to start the splash activity.
	 */
	public final RestoreDialog restoreDialogHost;
	/**
	 * Its inner dialog is dismissed before anything else runs in onClick.
	 */
	public final DefaultDialog defaultDialog;

	/**
	 * コンストラクタ
	 */
	public RestoreDialogListener(final RestoreDialog context, final DefaultDialog defaultDialog){
		this.restoreDialogHost = context;
		this.defaultDialog = defaultDialog;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// ※ ダイアログを閉じる
		defaultDialog.dialog.dismiss();

		// Reset on the shared application instance so that the next start sees the cleared state.
		ExtendedApplication application = ExtendedApplication.instance;

    	// ※ ステータス・フラグともにリセット
    	application.finishOnRestart = true;
    	application.appStarted = false;
		// Launched from restoreDialogHost.context rather than from the clicked dialog.
		Intent intent = new Intent(restoreDialogHost.context, SplashPrActivity.class);
        // addFlags keeps any flags already on the intent and adds CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restoreDialogHost.context.startActivity(intent);
	}
}

/*
 * Handles the version-up dialog's store button: it resets the application's start flags, then
 * opens the download URL from the GOOGLEPLAY_DL_URL resource, finishes the activity and dismisses
 * the dialog. If the URL is null or empty, it shows message msg_903 instead and leaves both the
 * activity and the dialog open.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.common.CommonUtil;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.VersionUpDialog;

/**
 * ダイアログでのストア起動
 */
public class VersionUpStoreListener implements DialogInterface.OnClickListener{

	public final VersionUpDialog dialog;
	public final Context context;

	public VersionUpStoreListener(VersionUpDialog dialog, Context context) {
		super();
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// ステータス・フラグともにリセットする
		ExtendedApplication application = ExtendedApplication.instance;
    	// The flags are reset before the URL check, so they stay reset even when the error path is
    	// taken.
    	application.finishOnRestart = true;
    	application.appStarted = false;

    	// ストアを起動して、終了する
    	String storeDLUrl = context.getResources().getString(R.string.GOOGLEPLAY_DL_URL);
		String pkDialog = context.getClass().getSimpleName();
		// URLが無い場合は、エラーメッセージを表示
		if (storeDLUrl == null || storeDLUrl.equals("")) {
			// On this path the activity is not finished and the dialog is not dismissed here.
			new MessageDialog(context).showFormattedMessage(R.array.msg_903, true, context.getResources().getString(R.string.system_err));
		} else {
			// URLがある場合は、WEBブラウザを起動する
			CommonUtil.openUrl(context, storeDLUrl);
			// アプリを終了
			((Activity) context).finish();

			// ダイアログを閉じる
			dialog.dialog.dismiss();
		}
	}

}

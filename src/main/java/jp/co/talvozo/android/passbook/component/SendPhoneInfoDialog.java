/*
 * Builds, entirely in the constructor, a dialog that offers to send device information, using the
 * msg_052 title and body. The positive button starts IDPWRegisterPrActivity, finishes the calling
 * activity and then closes the dialog. The negative button only closes it. The caller still has to
 * show the dialog.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity;

/**
 * 端末情報送信案内ダイアログクラスです。
 */
public class SendPhoneInfoDialog extends DefaultDialog {

	/**
	 * コンストラクタです。<br>
	 * スーパークラスのメソッドを実行します。
	 * @param context
	 * 			コンテキストです。
	 */
	public SendPhoneInfoDialog(Context context) {

		//スーパークラスのメソッドを実行
		super(context);

		//ダイアログのタイトルを取得し、ダイアログビルダーに設定。
		String title = context.getResources().getStringArray(R.array.msg_052)[0];
		// msg_052 must hold the title at index 0 and the body at index 1.
		builder.setTitle(title);

		//ダイアログの本文を取得し、ダイアログビルダーに設定。
		String message = context.getResources().getStringArray(R.array.msg_052)[1];
		builder.setMessage(message);

		//肯定ボタンのラベル表示文字列を取得
		String positive = context.getResources().getString(R.string.SENDPHONEINFO_DIALOG_POSITIVE_BUTTON_LABEL);

		//肯定ボタンに指定するリスナを生成
		DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
			// The new activity is started before the current one is finished, so the next screen
			// replaces this one. The cast requires the dialog's context to be an Activity; any
			// other Context throws ClassCastException here.
			@Override
			public void onClick(DialogInterface dialog, int which) {

				//IDPWRegisterPrActivityのインテントを生成
				Intent intent = new Intent(context, IDPWRegisterPrActivity.class);

				//IDPWRegisterPrActivityを起動
				context.startActivity(intent);

				//親アクティビティを破棄する
				Activity activity = (Activity) context;
				activity.finish();

				//ダイアログを閉じる
				SendPhoneInfoDialog.this.dialog.dismiss();
			}
		};

		//ダイアログビルダーに、肯定ボタンを設定
		builder.setPositiveButton(positive, positiveAction);

		//否定ボタンのラベル表示文字列を取得
		String negative = context.getResources().getString(R.string.SENDPHONEINFO_DIALOG_NEGATIVE_BUTTON_LABEL);

		//否定ボタンに指定するリスナを生成
		DialogInterface.OnClickListener negativeAction = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				//ダイアログを閉じる
				SendPhoneInfoDialog.this.dialog.dismiss();
			}
		};

		//ダイアログビルダーに、否定ボタンを設定
		builder.setNegativeButton(negative, negativeAction);
	}
}

/*
 * Builds a version-up notice that cannot be cancelled, using the msg_001 title and body. The
 * positive button always goes to VersionUpStoreListener. A negative button handled by
 * VersionUpSplashListener is added only when cancel is true.
 */
package jp.co.talvozo.android.passbook.component;

import android.content.Context;

import app.dialog.VersionUpStoreListener;
import app.dialog.VersionUpSplashListener;

import jp.co.talvozo.android.passbook.R;

/**
 * バージョンアップを案内するダイアログです。
 */
public class VersionUpDialog extends DefaultDialog {

	/**
	 * コンストラクタです。<br>
	 * スーパークラスのメソッドを実行します。
	 *
	 * @param context
	 * 			コンテキストです。
	 * @param cancel
	 * 			"OK"のみかを区別する
	 *
	 */
	public VersionUpDialog(Context context, boolean cancel) {

		//スーパークラスのメソッドを実行
		super(context);

		//外部のアクション（背景タッチが効かない）
		builder.setCancelable(false);

		//メッセージのタイトルを指定し、ダイアログビルダーに反映。
		String title = context.getResources().getStringArray(R.array.msg_001)[0];
		// Because the dialog cannot be cancelled, with cancel false the store button is the only
		// way out of it.
		builder.setTitle(title);

		//メッセージの本文を指定し、ダイアログビルダーに反映。
		String message = context.getResources().getStringArray(R.array.msg_001)[1];
		builder.setMessage(message);

		//肯定ボタンのラベル表示文字列を取得
		String positive = context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);

		//肯定ボタンに指定するリスナを生成
		VersionUpStoreListener storeListener = new  VersionUpStoreListener(this, context);

		//ダイアログビルダーに、肯定ボタンを設定
		builder.setPositiveButton(positive, storeListener);

		//否定ボタンを表示する場合
		if (cancel) {

			//否定ボタンのラベル表示文字列を取得
			String negative = context.getResources().getString(R.string.MESSAGE_DIALOG_NEGATIVE_BUTTON_LABEL);

			//否定ボタンに指定するリスナを生成
			VersionUpSplashListener splashListener = new VersionUpSplashListener(this, context);

			//ダイアログビルダーに、否定ボタンを設定
			builder.setNegativeButton(negative, splashListener);
		}
	}
}

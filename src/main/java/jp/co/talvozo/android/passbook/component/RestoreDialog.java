/*
 * Shows a confirmation dialog for restoring data from a local backup zip, built lazily in show()
 * from string resources. On confirm it looks for the zip under the backup directory. If the zip is
 * missing it shows a message whose dismissal is passed on to dismissHandler through
 * DismissForwarder. Otherwise it closes itself and runs a RestoreTask, showing a non-cancelable
 * progress dialog, then either a completion dialog handled by RestoreDialogListener or an error
 * message. dismissHandler may be null, so it must be set before the user acts for the caller to
 * hear about a cancel or a missing-file notice.
 */
package jp.co.talvozo.android.passbook.component;

import android.content.Context;
import android.content.DialogInterface;

import app.common.CommonUtil;

import app.backup.RestoreTask;
import app.dialog.RestoreDialogListener;

import java.io.File;

import jp.co.talvozo.android.passbook.R;

/**
 * 復元ダイアログクラスです。
 */
public class RestoreDialog extends DefaultDialog {

	/**
	 * 閉じるイベントを処理するためのハンドラです。
	 */
	public interface MessageHandler {

		/**
		 * メッセージダイアログが閉じられた際に発生する。
		 */
		public void onDismiss();
	}

	/**
	 * 内部処理からのイベントをこのダイアログを使用する側のイベントに転送するためのリスナクラスです。
	 * MessageDialogで発生したイベントも、そのままこのダイアログを使用しているクラスに流す。
	 */
	public class DismissForwarder implements MessageDialog.MessageHandler {

		/**
		 * Being an inner class, the forwarder reads dismissHandler when the message closes, not
		 * when it is created, so a handler assigned later is still used.
		 */
		@Override
		public void onDismiss() {

			//リスナが登録されていれば、リスナに処理を依頼する
			if (dismissHandler != null) {
				dismissHandler.onDismiss();
			}
		}
	}

	/**
	 * 閉じるイベントを処理されるためのハンドラー<br>
	 */
	public MessageHandler dismissHandler;

	/**
	 * コンストラクタです。<br>
	 * スーパークラスのメソッドを実行し、コンテキストをインスタンス変数に保持させます。
	 *
	 * @param contextIn
	 * 			コンテキストです。
	 */
	public RestoreDialog(Context contextIn) {

		// show() and both button listeners read context from this field, so it must be set here,
		// before show() can run.
		super(contextIn);

		//引数をインスタンス変数に設定し、他メソッドでも利用できるようにする。
		this.context = contextIn;
	}

	/**
	 *
	 * ダイアログの中身を生成して表示します。
	 *
	 */
	@Override
	public void show() {

		//タイトル文言を取得し、ダイアログビルダーに反映。
		String title;
		// Each msg_0xx array holds the title at index 0 and the body at index 1; msg_022, msg_024
		// and msg_025 all need at least two entries or the lookup throws.
		title = context.getResources().getStringArray(R.array.msg_022)[0];
		builder.setTitle(title);

		//本文文言を取得し、ダイアログビルダーに反映。
		String message;
		message = context.getResources().getStringArray(R.array.msg_022)[1];
		builder.setMessage(message);

		//肯定ボタンの文言を取得
		String positive;
		positive = context.getResources().getString(R.string.RESTORE_DIALOG_POSITIVE_BUTTON_LABEL);

		//肯定ボタンに指定するリスナを生成
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			// The zip path is backupDir(APP_DIR_BACKUP) + separator + APP_DIR_BACKUP + ".zip"; for
			// example, a resource value "bk" gives "<dir>/bk.zip". mkdirs runs before the
			// existence check, so the directory exists even when the file does not. The
			// missing-file message gets the full path as its format argument.
			@Override
			public void onClick(DialogInterface dialog, int which) {

				//ローカルのバックアップデータ格納先ディレクトリを取得
				String path = CommonUtil.backupDir(context.getResources().getString(R.string.APP_DIR_BACKUP), context);

				//バックアップ先ディレクトリを作成
				CommonUtil.mkdirs(path);

				//バックアップファイル名
				String backupFileName = context.getResources().getString(R.string.APP_DIR_BACKUP) + ".zip";

				//バックアップファイルのフルパス
				String source = path + File.separator + backupFileName;

				//バックアップファイルが存在しない場合は、その旨を通知
				if (!new File(source).exists()) {

					//メッセージダイアログのインスタンスを生成
					MessageDialog messageDialog = new MessageDialog(context, new DismissForwarder());

					//メッセージを表示
					messageDialog.showFormattedMessage(R.array.msg_023, false, source);

				//バックアップファイルが存在すれば、復元タスクを実施
				} else {

					//復元確認ダイアログを終了
					RestoreDialog.this.dialog.dismiss();

					//復元中ダイアログのインスタンスを生成
					final DefaultDialog progressDialog = new DefaultDialog(context);

					//復元タスクのインスタンスを生成
					RestoreTask restoreTask = new RestoreTask(context) {

						//タスク実行直前の処理
						@Override
						public void onPreExecute() {

							//プログレスダイアログをキャンセル不可に指定
							progressDialog.builder.setCancelable(false);

							//プログレスダイアログ設定用のビルダーに、タイトル文言を指定
							String title;
							// This runs before the restore work starts. The progress dialog is
							// made non-cancelable so the user cannot dismiss it while the restore
							// is running.
							title = context.getResources().getStringArray(R.array.msg_024)[0];
							progressDialog.builder.setTitle(title);

							//プログレスダイアログ設定用のビルダーに、本文文言を指定
							String message;
							message = context.getResources().getStringArray(R.array.msg_024)[1];
							progressDialog.builder.setMessage(message);

							//プログレスダイアログをキャンセル不可に指定
							progressDialog.builder.setCancelable(false);

							//プログレスダイアログを表示
							progressDialog.show();
						}

						//復元完了：OKでスプラッシュ画面から再起動
						@Override
						protected void onSuccess() {
							// The progress dialog is closed before the completion dialog opens.
							// The completion dialog cannot be cancelled and has only one button,
							// so RestoreDialogListener decides what happens next.
							progressDialog.dialog.dismiss();
							DefaultDialog doneDialog = new DefaultDialog(context);
							doneDialog.builder.setCancelable(false);
							doneDialog.builder.setTitle(context.getResources().getStringArray(R.array.msg_025)[0]);
							doneDialog.builder.setMessage(context.getResources().getStringArray(R.array.msg_025)[1]);
							doneDialog.builder.setPositiveButton(
									context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL),
									new RestoreDialogListener(RestoreDialog.this, doneDialog));
							doneDialog.show();
						}

						//復元失敗：エラーメッセージを表示
						@Override
						protected void onError(Throwable e, String errorMessage) {
							// The failure message uses errorMessage when it is present and the
							// system_err string when it is null. This path creates MessageDialog
							// without DismissForwarder, so dismissHandler is not notified.
							progressDialog.dialog.dismiss();
							new MessageDialog(context).showFormattedMessage(R.array.msg_903, false,
									errorMessage != null ? errorMessage : context.getResources().getString(R.string.system_err));
						}
					};

					//復元タスク開始
					restoreTask.execute();
				}
			}
		};

		//ダイアログビルダーに、肯定ボタンを設定
		builder.setPositiveButton(positive, positiveListener);

		//否定ボタンの文言を取得
		String negative;
		negative = context.getResources().getString(R.string.RESTORE_DIALOG_NEGATIVE_BUTTON_LABEL);

		//否定ボタンに指定するリスナを生成
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			// Cancel notifies dismissHandler first and only then closes the dialog.
			@Override
			public void onClick(DialogInterface dialog, int which) {

				//終了リスナが登録されていれば、リスナに処理を依頼する
				if (dismissHandler != null) {
					dismissHandler.onDismiss();
				}

				//ダイアログを閉じる
				RestoreDialog.this.dialog.dismiss();
			}
		};

		//ダイアログビルダーに、否定ボタンを設定
		builder.setNegativeButton(negative, negativeListener);

		//ダイアログの表示
		super.show();
	}
}

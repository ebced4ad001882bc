/*
 * Cancel listener for the store review dialog that does nothing, so cancelling only closes the
 * dialog.
 */
package app.dialog;

import android.content.DialogInterface;

import jp.co.talvozo.android.passbook.component.StoreReviewDialog;

/**
 * ストアレビュー確認ダイアログキャンセル時リスナ
 */
public class StoreReviewNoOpCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * The dialog argument is accepted but not stored.
	 */
	public StoreReviewNoOpCancelListener(StoreReviewDialog dialog) {
		super();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// 何もしない
	}

}

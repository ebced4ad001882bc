/*
 * Click listener for the store review dialog that does nothing, used for a button that only closes
 * the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

import jp.co.talvozo.android.passbook.component.StoreReviewDialog;

/**
 * ストアレビュー確認ダイアログクリック時リスナ
 */
public class StoreReviewNoOpClickListener implements DialogInterface.OnClickListener {

	/**
	 * The dialog argument is accepted but not stored.
	 */
	public StoreReviewNoOpClickListener(StoreReviewDialog dialog) {
		super();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}

}

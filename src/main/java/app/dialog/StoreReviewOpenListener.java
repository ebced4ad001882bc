/*
 * Handles the store review dialog's accept click by opening the review URL read from the
 * STORE_REVIEW_URL string resource. If that resource is null or empty, it shows message msg_903
 * with the system error text instead.
 */
package app.dialog;

import android.content.DialogInterface;

import app.common.CommonUtil;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.StoreReviewDialog;

/**
 * ストアレビュー確認ダイアログリスナ
 */
public class StoreReviewOpenListener implements DialogInterface.OnClickListener {

	/**
	 * Provides the context used for resources, the error dialog and the URL launch.
	 */
	public final StoreReviewDialog dialog;

	public StoreReviewOpenListener(StoreReviewDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * The parameter named dialog shadows the field, so the field is reached as this.dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ストアのURL取得
		String storeReviewUrl = this.dialog.context.getResources().getString(R.string.STORE_REVIEW_URL);
		String pkDialog = this.dialog.context.getClass().getSimpleName();
		// URLが無い場合は、エラーメッセージを表示
		if (storeReviewUrl == null || storeReviewUrl.equals("")) {
			// Shown only when the resource string is null or empty; no browser is opened in that
			// case.
			new MessageDialog(this.dialog.context).showFormattedMessage(R.array.msg_903, true, this.dialog.context.getResources().getString(R.string.system_err));
		} else {
			// URLがある場合は、WEBブラウザを起動する
			CommonUtil.openUrl(this.dialog.context, storeReviewUrl);
		}
	}

}

/*
 * Holds a context and a cancelable AlertDialog.Builder; this class never assigns the dialog field,
 * so callers must build it from builder and store it.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.AlertDialog;
import android.content.Context;

public class StoreReviewDialog {

	/**
	 * 親アクティビティのコンテキストです。
	 */
	public Context context;

	/**
	 * ダイアログです。
	 */
	public AlertDialog dialog;

	/**
	 * ダイアログ作成用クラスです。
	 */
	public AlertDialog.Builder builder;

	/**
	 * Touching outside the dialog or pressing Back cancels it.
	 */
	public StoreReviewDialog(Context contextIn) {
		//引数をインスタンス変数に設定し、他メソッドでも利用できるようにする。
		context = contextIn;

		//ダイアログデータを格納するためのビルダーを生成する。
		builder = new AlertDialog.Builder(context);

		//ダイアログが外部のアクション（背景タッチなど）によって自動的にキャンセルされる
		builder.setCancelable(true);
	}

}

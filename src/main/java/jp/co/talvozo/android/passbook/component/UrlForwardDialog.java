/*
 * A dialog whose only constructor is protected and passes a null context to DefaultDialog.
 */
package jp.co.talvozo.android.passbook.component;

/**
 * 画面遷移を確認するダイアログです。
 */
public class UrlForwardDialog extends DefaultDialog {

	/**
	 * コンストラクタです。<br>
	 * スーパークラスのメソッドのみを実行します。
	 */
	protected UrlForwardDialog() {
		super(null);
	}
}

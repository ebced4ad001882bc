package jp.co.talvozo.android.passbook.db;

/**
 * テーブル用の抽象クラスです。<br>
 * テーブルはこのクラスを継承して実装してください。<br>
 * テーブルクラスは「DatabaseHelper.onCreate()」で使用されます。
 */
public abstract class AbstractTable {

	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * 		テーブル生成SQLです。
	 */
	public abstract String getSql();

	/**
	 * テーブル構成の変更に関するSQLを取得します。<br>
	 * 通常はトランザクション配下で実行されるため、テーブル状態によってSQLレベルのエラーが発生した場合はトランザクションがロールバックされます。<br>
	 * このため、アプリケーション制御に影響しそうな例外が発生する場合は発行しないようにしてください。<br>
	 * 
	 * @param oldVer
	 * 		古いバージョン
	 * @param newVer
	 * 		新しいバージョン
	 * @return
	 * 		テーブル更新SQL
	 */
	public String[] getUpgradeStatements(int oldVer, int newVer) {
		// Null means no statements. onUpgrade skips a null result, so tables without schema
		// changes need not override this.
		return null;
	}
}

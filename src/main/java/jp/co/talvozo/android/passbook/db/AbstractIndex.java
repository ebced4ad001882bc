package jp.co.talvozo.android.passbook.db;

/**
 * インデックス用の抽象クラスです。<br>
 * インデックスはこのクラスを継承して実装してください。<br>
 * インデックスクラスは「DatabaseHelper.onCreate()」で使用されます。
 */
public abstract class AbstractIndex {

	/**
	 * インデックスを生成するSQLの指定をします。
	 * @return
	 * 		インデックス生成SQLです。
	 */
	public abstract String getSql();
}

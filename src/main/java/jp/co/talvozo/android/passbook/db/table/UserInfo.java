/*
 * Supplies the CREATE TABLE SQL for USER_INFO, holding authentication settings and the
 * RANDOM_VALUE that DatabaseHelper.getReadableDatabase checks.
 */
package jp.co.talvozo.android.passbook.db.table;

import jp.co.talvozo.android.passbook.db.AbstractTable;

/**
 * ユーザ情報のテーブルです。
 */
public class UserInfo extends AbstractTable {

	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * テーブル生成SQLです。
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getSql()
	 */
	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE USER_INFO (");
		// AUTH_FLG defaults to '0' when an insert omits it. RANDOM_VALUE is required, so every row
		// carries a value to compare against.
		builder.append(" AUTH_FLG TEXT DEFAULT '0',");
		builder.append(" AUTH_PATTERN TEXT,");
		builder.append(" AUTH_RETRY_NUM INTEGER,");
		builder.append(" APPLI_LOCK TEXT,");
		builder.append(" RANDOM_VALUE TEXT NOT NULL)");
		return builder.toString();
	}
}

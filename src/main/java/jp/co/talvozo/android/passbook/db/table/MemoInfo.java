/*
 * Supplies the CREATE TABLE SQL for MEMO_INFO, holding an optional category and memo text per
 * DETAIL_ID.
 */
package jp.co.talvozo.android.passbook.db.table;

import jp.co.talvozo.android.passbook.db.AbstractTable;

/**
 * 明細に関するメモ情報のテーブルです。
 */
public class MemoInfo extends AbstractTable {

	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * テーブル生成SQLです。
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getSql()
	 */
	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE MEMO_INFO (");
		builder.append(" ACCOUNT_ID TEXT NOT NULL,");
		// DETAIL_ID is the primary key, so there can be at most one memo row per detail id.
		builder.append(" DETAIL_ID INTEGER NOT NULL PRIMARY KEY,");
		builder.append(" CATEGORY TEXT,");
		builder.append(" MEMO TEXT )");
		return builder.toString();
	}
}

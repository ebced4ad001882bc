/*
 * Supplies the CREATE TABLE SQL for ACCOUNT_DETAIL_INFO, which holds per-account transaction rows;
 * it has no upgrade statements.
 */
package jp.co.talvozo.android.passbook.db.table;

import jp.co.talvozo.android.passbook.db.AbstractTable;

/**
 * 口座明細情報のテーブルです。
 */
public class AccountDetailInfo extends AbstractTable {
	
	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * 		テーブル生成SQLです。
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getSql()
	 */
	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ACCOUNT_DETAIL_INFO (");
		builder.append(" ACCOUNT_ID TEXT NOT NULL,");
		// An INTEGER PRIMARY KEY is SQLite's rowid alias, so SEQ is unique per row.
		builder.append(" SEQ INTEGER NOT NULL PRIMARY KEY,");
		builder.append(" TORIHIKI_DATE TEXT NOT NULL,");
		// Amounts and the balance are stored as TEXT. Payment and deposit may be null, while date,
		// detail and balance may not.
		builder.append(" PAYMENT_AMOUNT TEXT,");
		builder.append(" DEPOSIT_AMOUNT TEXT,");
		builder.append(" TORIHIKI_DETAIL TEXT NOT NULL,");
		builder.append(" BALANCE TEXT NOT NULL)");
		return builder.toString();
	}
}

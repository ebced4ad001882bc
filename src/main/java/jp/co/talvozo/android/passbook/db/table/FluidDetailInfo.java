/*
 * Supplies the CREATE TABLE SQL for FLUID_DETAIL_INFO, the table that DETAIL_INDEX1 and
 * DETAIL_INDEX2 index.
 */
package jp.co.talvozo.android.passbook.db.table;

import jp.co.talvozo.android.passbook.db.AbstractTable;

/**
 * 明細情報のテーブルです。
 */
public class FluidDetailInfo extends AbstractTable {
	
	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * テーブル生成SQLです。
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getSql()
	 */
	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE FLUID_DETAIL_INFO (");
		builder.append(" ACCOUNT_ID TEXT NOT NULL,");
		// With AUTOINCREMENT, SQLite assigns ever-increasing DETAIL_ID values and does not reuse
		// the ids of deleted rows. Inserts may therefore omit this column.
		builder.append(" DETAIL_ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append(" TORIHIKI_DATE TEXT NOT NULL,");
		builder.append(" PAYMENT_AMOUNT TEXT,");
		builder.append(" DEPOSIT_AMOUNT TEXT,");
		builder.append(" TORIHIKI_DETAIL TEXT NOT NULL,");
		builder.append(" BALANCE TEXT NOT NULL) ");
		return builder.toString();
	}
}

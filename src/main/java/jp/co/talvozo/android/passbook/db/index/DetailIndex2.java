/*
 * Supplies the SQL for DETAIL_INDEX2, a composite index on FLUID_DETAIL_INFO with TORIHIKI_DATE
 * first and ACCOUNT_ID second.
 */
package jp.co.talvozo.android.passbook.db.index;

import jp.co.talvozo.android.passbook.db.AbstractIndex;

/**
 * 明細情報インデックスです。
 *
 */
public class DetailIndex2 extends AbstractIndex {

	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE INDEX");
		builder.append(" DETAIL_INDEX2");
		// Concatenated, this gives "CREATE INDEX DETAIL_INDEX2 ON FLUID_DETAIL_INFO (
		// TORIHIKI_DATE,ACCOUNT_ID)". The date column leads, so SQLite can use the index for
		// filters on the date alone or on date plus account.
		builder.append(" ON FLUID_DETAIL_INFO (");
		builder.append(" TORIHIKI_DATE");
		builder.append(",ACCOUNT_ID)");
		return builder.toString();
	}
}

/*
 * Supplies the SQL for DETAIL_INDEX1 on FLUID_DETAIL_INFO(ACCOUNT_ID), used when DatabaseHelper
 * creates the schema.
 */
package jp.co.talvozo.android.passbook.db.index;

import jp.co.talvozo.android.passbook.db.AbstractIndex;

/**
 * 明細情報インデックスです。
 *
 */
public class DetailIndex1 extends AbstractIndex {

	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		// Each fragment after the first starts with a space so the concatenated SQL keeps its
		// tokens apart.
		builder.append("CREATE INDEX");
		builder.append(" DETAIL_INDEX1");
		builder.append(" ON FLUID_DETAIL_INFO (ACCOUNT_ID)");
		return builder.toString();
	}
}

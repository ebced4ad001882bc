/*
 * Supplies the CREATE TABLE SQL for NEWS_INFO, holding dated news text with a link URL, all
 * required, keyed by SEQ.
 */
package jp.co.talvozo.android.passbook.db.table;

import jp.co.talvozo.android.passbook.db.AbstractTable;

/**
 * お知らせ情報テーブルです。
 */
public class NewsInfo extends AbstractTable {

	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * テーブル生成SQLです。
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getSql()
	 */
	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE NEWS_INFO (");
		builder.append(" SEQ INTEGER NOT NULL PRIMARY KEY,");
		builder.append(" INFORMATION_DATE TEXT NOT NULL,");
		builder.append(" NEWS_STRING TEXT NOT NULL,");
		builder.append(" NEWS_LINK_URL TEXT NOT NULL)");
		return builder.toString();
	}
}

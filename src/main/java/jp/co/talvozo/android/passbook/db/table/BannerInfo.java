/*
 * Supplies the CREATE TABLE SQL for BANNER_INFO, whose rows pair an image URL with a link URL,
 * both required, keyed by the rowid alias SEQ.
 */
package jp.co.talvozo.android.passbook.db.table;

import jp.co.talvozo.android.passbook.db.AbstractTable;

/**
 * バナー情報テーブルです。
 */
public class BannerInfo extends AbstractTable {

	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * 		テーブル生成SQLです。
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getSql()
	 */
	@Override
	public String getSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE BANNER_INFO (");
		builder.append(" SEQ INTEGER NOT NULL PRIMARY KEY,");
		builder.append(" BANNER_IMAGE_URL TEXT NOT NULL,");
		builder.append(" BANNER_LINK_URL TEXT NOT NULL)");
		return builder.toString();
	}
}

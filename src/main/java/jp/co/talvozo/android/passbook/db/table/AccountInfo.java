/*
 * Supplies the schema for ACCOUNT_INFO, keyed by ACCOUNT_ID, and the ALTER statements needed when
 * an existing database crosses version 2. A fresh install gets every column from getSql, because
 * onCreate rather than onUpgrade runs then.
 */
package jp.co.talvozo.android.passbook.db.table;

import java.util.ArrayList;
import java.util.List;

import jp.co.talvozo.android.passbook.db.AbstractTable;

/**
 * ユーザ情報付きアカウント情報テーブル
 */
public class AccountInfo extends AbstractTable {

	/**
	 * テーブルを生成するSQLの指定をします。
	 * @return
	 * 		テーブル生成SQLです。
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getSql()
	 */
	@Override
	public String getSql() {

		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ACCOUNT_INFO (");
		builder.append(" ACCOUNT_ID TEXT NOT NULL PRIMARY KEY,");
		builder.append(" BASE_DATETIME TEXT,");
		builder.append(" USER_NAME TEXT,");
		builder.append(" LAST_LOGIN_DATETIME TEXT,");
		builder.append(" NORMAL_BRANCH_NAME TEXT NOT NULL,");
		builder.append(" NORMAL_ACCOUNT_NO TEXT NOT NULL,");
		builder.append(" NORMAL_BALANCE TEXT NOT NULL,");
		builder.append(" FIXED_BALANCE TEXT NOT NULL,");
		builder.append(" SURFACE_ID TEXT,");
		builder.append(" NORMAL_DETAIL_DATETIME TEXT,");
		// These three columns are the ones the version 2 upgrade adds, so getSql and
		// getUpgradeStatements must stay in step when columns change.
		builder.append(" STAGE TEXT,");
		builder.append(" ATM_FREE_COUNT TEXT,");
		builder.append(" TRANSFER_FREE_COUNT TEXT)");
		return builder.toString();
	}

	/**
	 * 
	 * @see jp.co.talvozo.android.passbook.db.AbstractTable#getUpgradeStatements(int, int)
	 */
	@Override
	public String[] getUpgradeStatements(int oldVer, int newVer) {
	
		List<String> list = new ArrayList<String>();

		// Version1からVersion2へのアップグレード
		if (oldVer < 2 && 2 <= newVer) {
			// The range test fires whenever the upgrade crosses version 2. For example, 1 to 3
			// adds all three columns, while 2 to 3 adds none.
			list.add("ALTER TABLE ACCOUNT_INFO ADD STAGE TEXT");
			list.add("ALTER TABLE ACCOUNT_INFO ADD ATM_FREE_COUNT TEXT");
			list.add("ALTER TABLE ACCOUNT_INFO ADD TRANSFER_FREE_COUNT TEXT");
		}

		String[] resultArray = null;
		// An empty list becomes null rather than an empty array, which DatabaseHelper skips.
		if (list.size() != 0) {
			resultArray = new String[list.size()];
			
			for(int i = 0; i < list.size(); i++){
				resultArray[i] = list.get(i);
			}
		}

		return resultArray;
	}
}

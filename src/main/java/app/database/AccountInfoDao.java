/*
 * Wraps the ACCOUNT_INFO table behind plain SQL on a caller-supplied SQLiteDatabase and moves
 * every row in and out as a String-to-String map keyed by column name. loadAccounts returns the
 * core columns for all accounts; findAccount returns one account with the extra detail and counter
 * columns, or null. saveAccount inserts all thirteen columns, and updateAccount rewrites only the
 * branch, account number and balance. Callers own the database and any transaction; these methods
 * open no connection themselves.
 */
package app.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口座情報テーブルへ対するデータ操作を行う。口座情報テーブルへのアクセスは当クラスの中で行えるようにすること。
 */
public class AccountInfoDao {

	/**
	 * 口座情報をすべて取得し、
	 * 行ごとに key をカラム名とした Map を生成後 List にまとめて返す。
	 * @param db DB
	 * @return 口座情報（List<Map> 形式）
	 */
	public List<Map<String, String>> loadAccounts(SQLiteDatabase db) {
		// Stays empty rather than null when the table has no rows.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

		// The cast depends on rawQuery returning an SQLiteCursor; the column indexes read below
		// follow the order of this SELECT list.
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(
				  "SELECT ACCOUNT_ID, BASE_DATETIME, USER_NAME, LAST_LOGIN_DATETIME, NORMAL_BRANCH_NAME, NORMAL_ACCOUNT_NO, NORMAL_BALANCE, FIXED_BALANCE, SURFACE_ID " +
				  "FROM ACCOUNT_INFO"
				, null
			);

		// moveToFirst returns false on an empty result, so the loop body never runs in that case.
		boolean hasNext = cursor.moveToFirst();
		while (hasNext)
		{
			Map<String, String> data = new HashMap<String, String>();
			data.put("ACCOUNT_ID", cursor.getString(0));
			data.put("BASE_DATETIME", cursor.getString(1));
			data.put("USER_NAME", cursor.getString(2));
			data.put("LAST_LOGIN_DATETIME", cursor.getString(3));
			data.put("NORMAL_BRANCH_NAME", cursor.getString(4));
			data.put("NORMAL_ACCOUNT_NO", cursor.getString(5));
			data.put("NORMAL_BALANCE", cursor.getString(6));
			data.put("FIXED_BALANCE", cursor.getString(7));
			data.put("SURFACE_ID", cursor.getString(8));

			dataList.add(data);

			// Each pass builds a new map, so the rows in the list share no state.
			hasNext = cursor.moveToNext();
		}

		// The cursor is closed only after every row has been copied into maps.
		cursor.close();

		return dataList;
	}

	/**
	 * 口座情報を ID をキーに取得する
	 * @param db DB
	 * @return 口座情報（一行）
	 */
	public Map<String, String> findAccount(SQLiteDatabase db, String accountId) {
		// This map is replaced by null below when no row matches.
		Map<String, String> data = new HashMap<String, String>();
		// The id is passed as a bind argument, so its text is never spliced into the SQL.
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(
				  "SELECT ACCOUNT_ID, BASE_DATETIME, USER_NAME, LAST_LOGIN_DATETIME, NORMAL_BRANCH_NAME, " +
				           "NORMAL_ACCOUNT_NO, NORMAL_BALANCE, FIXED_BALANCE, SURFACE_ID, " +
				           "NORMAL_DETAIL_DATETIME, STAGE, ATM_FREE_COUNT, TRANSFER_FREE_COUNT " +
				  "FROM ACCOUNT_INFO " +
				  "WHERE ACCOUNT_ID = ?"
				, new String[]{accountId}
			);

		// Only the first matching row is read; any later rows with the same id are ignored.
		if(cursor.moveToFirst()) {
			// The id is taken from the argument, not from column 0, since the WHERE clause makes
			// the two equal.
			data.put("ACCOUNT_ID", accountId);
			data.put("BASE_DATETIME", cursor.getString(1));
			data.put("USER_NAME", cursor.getString(2));
			data.put("LAST_LOGIN_DATETIME", cursor.getString(3));
			data.put("NORMAL_BRANCH_NAME", cursor.getString(4));
			data.put("NORMAL_ACCOUNT_NO", cursor.getString(5));
			data.put("NORMAL_BALANCE", cursor.getString(6));
			data.put("FIXED_BALANCE", cursor.getString(7));
			data.put("SURFACE_ID", cursor.getString(8));
			data.put("NORMAL_DETAIL_DATETIME", cursor.getString(9));
			data.put("STAGE", cursor.getString(10));
			data.put("ATM_FREE_COUNT", cursor.getString(11));
			data.put("TRANSFER_FREE_COUNT", cursor.getString(12));
		} else {
			// Callers must check for null, which means no account with this id exists.
			data = null;
		}

		cursor.close();
		return data;
	}

	/**
	 * 口座情報を保存する
	 * @param db DB
	 * @param data 口座情報（一行）
	 */
	public void saveAccount(SQLiteDatabase db, Map<String, String> data) {
		// The bind array order must match the column list; a key missing from the map binds null
		// for that column.
		db.execSQL(
				  "INSERT INTO ACCOUNT_INFO " +
				  " (ACCOUNT_ID, BASE_DATETIME, USER_NAME, LAST_LOGIN_DATETIME, " +
				  " NORMAL_BRANCH_NAME, NORMAL_ACCOUNT_NO, NORMAL_BALANCE, " +
				  " FIXED_BALANCE, SURFACE_ID, NORMAL_DETAIL_DATETIME, " +
				  " STAGE, ATM_FREE_COUNT, TRANSFER_FREE_COUNT) " +
				  " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				, new String[]{
					data.get("ACCOUNT_ID")
					, data.get("BASE_DATETIME")
					, data.get("USER_NAME")
					, data.get("LAST_LOGIN_DATETIME")
					, data.get("NORMAL_BRANCH_NAME")
					, data.get("NORMAL_ACCOUNT_NO")
					, data.get("NORMAL_BALANCE")
					, data.get("FIXED_BALANCE")
					, data.get("SURFACE_ID")
					, data.get("NORMAL_DETAIL_DATETIME")
					, data.get("STAGE")
					, data.get("ATM_FREE_COUNT")
					, data.get("TRANSFER_FREE_COUNT")
			}
		);
	}

	/**
	 * 口座情報の更新を行う。
	 * @param db DB
	 * @param data 口座情報（一行）
	 */
	public void updateAccount(SQLiteDatabase db, Map<String, String> data) {
		// Only these three columns change; any other keys in the map are ignored, and an unknown
		// id updates no rows.
		db.execSQL(
				  "UPDATE ACCOUNT_INFO " +
				  "SET NORMAL_BRANCH_NAME = ?, NORMAL_ACCOUNT_NO = ?, NORMAL_BALANCE = ? " +
				  "WHERE ACCOUNT_ID = ?"
				, new String[]{
					data.get("NORMAL_BRANCH_NAME")
					, data.get("NORMAL_ACCOUNT_NO")
					, data.get("NORMAL_BALANCE")
					, data.get("ACCOUNT_ID")
			}
		);
	}
}

/*
 * Reads transaction rows from FLUID_DETAIL_INFO, optionally joined with MEMO_INFO to add a
 * category and memo. countDetails and loadDetailsWithMemo both call appendQuery, which appends the
 * WHERE clause and fills the bind list in the same order as its placeholders, so their filtering
 * stays identical. loadDetailsByAccount writes its own WHERE clause. Rows come back as maps keyed
 * by column name, and each read closes its cursor before returning.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.CommonUtil;

import app.net.task.DetailCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流動性取引情報テーブルへ対するデータ操作を行う。流動性取引情報テーブルへのアクセスは当クラスの中で行えるようにすること。
 */
public class FluidDetailDao {

	/**
	 * 流動性取引情報の件数を取得する
	 * @param db DB
	 * @param data 検索条件
	 * @return 件数
	 */
	public int countDetails(SQLiteDatabase db, DetailCondition data) {
		// Collects bind values in the same order as the "?" placeholders that appendQuery adds.
		List<Object> params = new ArrayList<Object>();

		StringBuilder query = new StringBuilder("SELECT COUNT(1)");
		query.append(" FROM FLUID_DETAIL_INFO");
		if (!CommonUtil.isBlank(null) || !CommonUtil.isBlank(null)) {
			query.append(" LEFT OUTER JOIN MEMO_INFO");
			query.append(" ON FLUID_DETAIL_INFO.ACCOUNT_ID = MEMO_INFO.ACCOUNT_ID");
			query.append(" AND FLUID_DETAIL_INFO.DETAIL_ID = MEMO_INFO.DETAIL_ID");
		}
		// The WHERE clause must come after the FROM and any JOIN, so this call follows them.
		appendQuery(query, data, params);
		// The values are bound as strings; with an account id plus both dates the array has three
		// entries.
		Cursor cursor = db.rawQuery(query.toString(), params.toArray(new String[params.size()]));

		int count = 0;

		// A COUNT query returns one row, so the zero default holds only if the query yields none.
		if(cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}

		cursor.close();

		return count;
	}

	/**
	 * 流動性取引情報を、
	 * 行ごとに key をカラム名とした Map を生成後 List にまとめて返す。
	 * @param accountId 口座ID
	 * @return 流動性取引情報（List<Map> 形式）
	 */
	public List<Map<String, String>> loadDetailsByAccount(SQLiteDatabase db, String accountId) {
		// This method does not use appendQuery, so it must keep its own placeholders and bind
		// values in step.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		List<Object> params = new ArrayList<Object>();

		StringBuilder query = new StringBuilder();
		query.append("SELECT");
		query.append(" FLUID_DETAIL_INFO.DETAIL_ID,");
		query.append(" FLUID_DETAIL_INFO.TORIHIKI_DATE,");
		query.append(" FLUID_DETAIL_INFO.PAYMENT_AMOUNT,");
		query.append(" FLUID_DETAIL_INFO.DEPOSIT_AMOUNT,");
		query.append(" FLUID_DETAIL_INFO.TORIHIKI_DETAIL,");
		query.append(" FLUID_DETAIL_INFO.BALANCE ");
		query.append(" FROM FLUID_DETAIL_INFO");
		query.append(" WHERE FLUID_DETAIL_INFO.ACCOUNT_ID = ? ");
		// Binds the account id to the placeholder in the WHERE clause just above.
		params.add(accountId);
		if (!CommonUtil.isBlank(null) && !CommonUtil.isBlank(null)) {
			// 取引日で絞り込み
			query.append(" AND FLUID_DETAIL_INFO.TORIHIKI_DATE BETWEEN ? AND ? ");
			params.add(null);
			params.add(null);
		}
		if (!CommonUtil.isBlank(null)) {
			throw null;
		}
		if (!CommonUtil.isBlank(null)) {
			throw null;
		}
		// DETAIL_ID descending puts the highest id first.
		query.append(" ORDER BY FLUID_DETAIL_INFO.DETAIL_ID DESC");
		// Each row's columns are read by index in the order of the SELECT list above.
		Cursor cursor = db.rawQuery(query.toString(), params.toArray(new String[params.size()]));

		boolean hasNext = cursor.moveToFirst();
		while (hasNext)
		{
			Map<String, String> data = new HashMap<String, String>();
			data.put("DETAIL_ID", cursor.getString(0));
			data.put("TORIHIKI_DATE", cursor.getString(1));
			data.put("PAYMENT_AMOUNT", cursor.getString(2));
			data.put("DEPOSIT_AMOUNT", cursor.getString(3));
			data.put("TORIHIKI_DETAIL", cursor.getString(4));
			data.put("BALANCE", cursor.getString(5));

			dataList.add(data);

			hasNext = cursor.moveToNext();
		}

		cursor.close();

		return dataList;
	}

	/**
	 * 検索条件のSQLを構築する
	 * @param query SQL
	 * @param data 検索条件
	 * @param params バインド変数
	 */
	public void appendQuery(StringBuilder query, DetailCondition data, List<Object> params) {

		// Starts the WHERE clause itself, so a caller must not have appended a WHERE before
		// calling.
		query.append(" WHERE FLUID_DETAIL_INFO.ACCOUNT_ID = ? ");
		// data.accountId is bound for the first placeholder.
		params.add(data.accountId);
		// Both dates must be non-blank; with only one set, no date filter is applied. BETWEEN
		// includes both ends, so a single date passed as both from and to still matches that day.
		if (!CommonUtil.isBlank(data.fromDate) && !CommonUtil.isBlank(data.toDate)) {
			// 取引日で絞り込み
			query.append(" AND FLUID_DETAIL_INFO.TORIHIKI_DATE BETWEEN ? AND ? ");
			params.add(data.fromDate);
			params.add(data.toDate);
		}
		if (!CommonUtil.isBlank(null)) {
			throw null;
		}
		if (!CommonUtil.isBlank(null)) {
			throw null;
		}
	}

	/**
	 * 流動性取引情報をすべて取得し、
	 * 行ごとに key をカラム名とした Map を生成後 List にまとめて返す。
	 * @param db DB
	 * @param param 検索条件
	 * @return 流動性取引情報（List<Map> 形式）
	 */
	public List loadDetailsWithMemo(SQLiteDatabase db, DetailCondition param) {
		// Filled by appendQuery, then turned into the bind array.
		List<Object> params = new ArrayList<Object>();
		// Holds Map<String, Object> values because DETAIL_ID is stored as an Integer, and is
		// returned as a raw List.
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		StringBuilder query = new StringBuilder();
		query.append("SELECT FLUID_DETAIL_INFO.ACCOUNT_ID, FLUID_DETAIL_INFO.DETAIL_ID, FLUID_DETAIL_INFO.TORIHIKI_DATE, ");
		query.append("FLUID_DETAIL_INFO.PAYMENT_AMOUNT, FLUID_DETAIL_INFO.DEPOSIT_AMOUNT, FLUID_DETAIL_INFO.TORIHIKI_DETAIL, ");
		query.append("FLUID_DETAIL_INFO.BALANCE, MEMO_INFO.CATEGORY, MEMO_INFO.MEMO ");
		query.append("FROM FLUID_DETAIL_INFO ");
		// The LEFT JOIN keeps transactions that have no memo row; for those, CATEGORY and MEMO
		// read as null.
		query.append("LEFT JOIN MEMO_INFO ");
		query.append(" ON FLUID_DETAIL_INFO.ACCOUNT_ID = MEMO_INFO.ACCOUNT_ID ");
		query.append("AND FLUID_DETAIL_INFO.DETAIL_ID = MEMO_INFO.DETAIL_ID");
		appendQuery(query, param, params);
		// ORDER BY is appended after appendQuery so that it follows the WHERE clause.
		query.append(" ORDER BY FLUID_DETAIL_INFO.DETAIL_ID DESC");
		Cursor cursor = db.rawQuery(query.toString(), params.toArray(new String[params.size()]));

		boolean hasNext = cursor.moveToFirst();
		while (hasNext)
		{
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("ACCOUNT_ID", cursor.getString(0));
			// Integer.parseInt throws NumberFormatException if DETAIL_ID is null or not numeric.
			data.put("DETAIL_ID", Integer.parseInt(cursor.getString(1)));
			data.put("TORIHIKI_DATE", cursor.getString(2));
			data.put("PAYMENT_AMOUNT", cursor.getString(3));
			data.put("DEPOSIT_AMOUNT", cursor.getString(4));
			data.put("TORIHIKI_DETAIL", cursor.getString(5));
			data.put("BALANCE", cursor.getString(6));
			// Null when no MEMO_INFO row matched this account and detail pair.
			data.put("CATEGORY", cursor.getString(7));
			data.put("MEMO", cursor.getString(8));

			dataList.add(data);

			hasNext = cursor.moveToNext();
		}

		cursor.close();

		return dataList;
	}

}

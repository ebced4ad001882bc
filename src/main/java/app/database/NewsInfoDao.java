/*
 * Reads and inserts rows of NEWS_INFO on a caller-supplied SQLiteDatabase, moving each row as a
 * String map keyed by column name. loadNews returns every row sorted by SEQ, and saveNews inserts
 * one row.
 */
package app.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ニュース情報テーブルへ対するデータ操作を行う。ニュース情報テーブルへのアクセスは当クラスの中で行えるようにすること。
 */
public class NewsInfoDao {

	/**
	 * ニュース情報をすべて取得し、
	 * 行ごとに key をカラム名とした Map を生成後 List にまとめて返す。
	 * @param db DB
	 * @return ニュース情報（List<Map> 形式）
	 */
	public List<Map<String, String>> loadNews(SQLiteDatabase db) {
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

		// Sorts by SEQ ascending, so list order follows SEQ; this takes no bind arguments.
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(
				  "SELECT SEQ, INFORMATION_DATE, NEWS_STRING, NEWS_LINK_URL FROM NEWS_INFO ORDER BY SEQ ASC"
				, null
			);

		// With an empty table the loop is skipped and an empty list is returned.
		boolean hasNext = cursor.moveToFirst();
		while (hasNext)
		{
			Map<String, String> data = new HashMap<String, String>();
			data.put("SEQ", cursor.getString(0));
			data.put("INFORMATION_DATE", cursor.getString(1));
			data.put("NEWS_STRING", cursor.getString(2));
			data.put("NEWS_LINK_URL", cursor.getString(3));

			dataList.add(data);

			hasNext = cursor.moveToNext();
		}

		cursor.close();

		return dataList;
	}

	/**
	 * ニュース情報を保存する
	 * @param db DB
	 * @param data ニュース情報（一行）
	 */
	public void saveNews(SQLiteDatabase db, Map<String, String> data) {
		// Keys missing from the map bind null; a duplicate SEQ fails only if the table has a
		// constraint on it.
		db.execSQL(
				  "INSERT INTO NEWS_INFO " +
				  "(SEQ, INFORMATION_DATE, NEWS_STRING, NEWS_LINK_URL) " +
				  "VALUES (?, ?, ?, ?)"
				, new String[]{data.get("SEQ"), data.get("INFORMATION_DATE"), data.get("NEWS_STRING"), data.get("NEWS_LINK_URL")}
		);
	}
}

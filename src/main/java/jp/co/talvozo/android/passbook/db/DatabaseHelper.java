/*
 * Opens the app's SQLite database, whose name and version come from string resources. Schema
 * creation instantiates each class named in TABLE_NAMES, then each in INDEX_NAMES, and runs its
 * SQL. Upgrades run each table's getUpgradeStatements. getReadableDatabase also checks that
 * USER_INFO's RANDOM_VALUE matches the application's value and throws AppException if they differ,
 * while openReadableDatabase skips that check. closeDatabase reports failures by returning them
 * instead of throwing.
 */
package jp.co.talvozo.android.passbook.db;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;

import app.error.AppException;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;

/**
 * データベース制御クラスです。<br>
 * アプリ起動時での初回のみデータベースを生成し、以後はDBの作成は行わせず、データのみの作成・閲覧・更新・削除を行います。<br>
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * コンストラクタで指定されたコンテキストです。<br>
	 */
	public Context context;
	
    /**
     * コンストラクタです。<br>
     * 指定されたコンテキストに関連付いているデータベースを開くSQLiteOpenHelperとして、スーパークラスのメソッドを実行します。
     * @param applicationContext
     * 			アプリケーションコンテキストです。
     */
	public DatabaseHelper(Context applicationContext) {

		// DATABASE_VERSION is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException. SQLiteOpenHelper compares this version with the stored one to
		// decide whether onCreate or onUpgrade runs.
		super(applicationContext,
			applicationContext.getResources().getString(R.string.DATABASE_NAME),
			null,
			Integer.parseInt(applicationContext.getResources().getString(R.string.DATABASE_VERSION)));
		
		//コンテキストを保持
		context = applicationContext;
	}

	/**
	 * データベースを閉じます。<br>
	 * 
	 * @param db
	 * 			既にあるSQLite
	 * @return
	 * 			発生した例外です。正常終了時はnullです。
	 */
	public Throwable closeDatabase(SQLiteDatabase db) {
		try {
			if (db != null) {
				//DBがトランザクション中の場合、データベースをロールバック
				if (db.inTransaction()) {
					// endTransaction without setTransactionSuccessful rolls back whatever the open
					// transaction changed.
					db.endTransaction();
				}

				//DBオブジェクトを閉じる
				db.close();
			}
			//その他DBを閉じる。
			close();
		} catch (SQLiteDiskIOException e) {
			// Both catch branches return the exception instead of throwing it, so callers must
			// check the result; null means everything closed.
			return e;
		} catch (Throwable t) {
			return t;
		}

		return null;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Opening through super may first run onCreate or onUpgrade. The random-value query then
		// needs USER_INFO to exist.
		SQLiteDatabase db = super.getReadableDatabase();

		SQLiteCursor cursor = null;
		String storedRandomValue = null;

		//読み込み専用DBインスタンスのランダム値を取得
		cursor = (SQLiteCursor) db.rawQuery("SELECT RANDOM_VALUE FROM USER_INFO", null);

		// Only the first row is read. With no rows, storedRandomValue stays null, equals returns
		// false and the check below throws.
		if (cursor.moveToFirst()) {
			storedRandomValue = cursor.getString(0);
		}
		cursor.close();

		//システムとDB双方のランダム値が一致することを確認し、一致しない場合はデータ更新のエラーとする。
		if (!ExtendedApplication.instance.randomValue.equals(storedRandomValue)) {
			//ランダム値チェックエラーをスロー
			throw new AppException("データベースが一致しません",
				context.getResources().getString(R.string.dataupdate));
		}
		
		//正常時処理、取得できたDBインスタンスを返却
	    return db;
	}

	/**
	 * SELECT文発行用の読込専用DBインスタンスを返却します。<br>
	 * ※getReadableDatabase()を呼ぶとまたランダム値を調べる無限ループに入るので。
	 * 
	 */
	public synchronized SQLiteDatabase openReadableDatabase() {
		// Callers that must not fail on a random-value mismatch use this path to read USER_INFO
		// itself.
		return super.getReadableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		// テーブルの作成
		String[] tables = context.getResources().getStringArray(R.array.TABLE_NAMES);
		for (String table: tables) {
			try {
				// Each array entry must be a fully qualified class name with a public no-argument
				// constructor that extends AbstractTable. Any failure aborts creation with
				// AppException, and because SQLiteOpenHelper runs onCreate in a transaction, no
				// partial schema is kept.
				Class<?> workClass = Class.forName(table);
				AbstractTable tableObject = (AbstractTable) workClass.newInstance();
				String sql = tableObject.getSql();
				db.execSQL(sql);
			} catch (Exception e) {
				//致命的なエラーのため、アプリ側にバグあり 場合
				throw new AppException("テーブル生成に失敗しました。", e,
					context.getResources().getString(R.string.dataupdate));
			}
		}

		// インデックスの作成
		String[] indexes = context.getResources().getStringArray(R.array.INDEX_NAMES);
		// Indexes are created after every table because each one references an existing table, for
		// example FLUID_DETAIL_INFO.
		for (String index: indexes) {
			try {
				Class<?> workClass = Class.forName(index);
				AbstractIndex indexObject = (AbstractIndex) workClass.newInstance();
				String sql = indexObject.getSql();
				db.execSQL(sql);
			} catch (Exception e) {
				//致命的なエラーのため、アプリ側にバグあり 場合
				throw new AppException("インデックス生成に失敗しました。", e,
					context.getResources().getString(R.string.dataupdate));
			}
		}
	}
	
	/**
	 * アップグレード処理を行います。<br>
	 * 既存のDBのバージョンが、本クラスのイニシャライザで指定されたバージョンより古い場合に発動されます。<br>
	 * テーブル構成を変更する場合は、そのテーブルクラス（AbstractTableを継承したクラス）にgetUpgradeStatements()を実装してください。<br>
	 * 
	 *
	 * @param db 既にあるSQLite
	 * @param oldVersion 旧データベースバージョン
	 * @param newVersion 新データベースバージョン
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// テーブルの更新
		String[] tables = context.getResources().getStringArray(R.array.TABLE_NAMES);
		// Each table picks its statements from (oldVersion, newVersion), and null results are skipped. For
		// example, upgrading 1→2 makes AccountInfo return three ALTER statements.
		for (String table: tables) {
			try {
				Class<?> workClass = Class.forName(table);
				AbstractTable tableObject = (AbstractTable) workClass.newInstance();
				String[] sqls = tableObject.getUpgradeStatements(oldVersion, newVersion);
				// A null array means the table has no changes for this version range.
				if (sqls != null)  {
					for (String sql: sqls) {
						db.execSQL(sql);
					}
				}

			} catch (Exception e) {
				//致命的なエラーのため、アプリ側にバグあり 場合
				throw new AppException("テーブル更新に失敗しました。", e,
					context.getResources().getString(R.string.dataupdate));
			}
		}
	}
}

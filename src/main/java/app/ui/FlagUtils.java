/*
 * Provides bit tests on the SDK's feature flags and owns the SQLite schema the stores use.
 * isEnabled and shouldClearData test a feature bit and its clear bit independently, so a flags
 * value may have a feature off without its clear bit. Database creates the messages, impressions
 * and analytic item tables on first open, and AnalyticItemTable adds and trims the activity and
 * event items kept together in one table.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Feature flags of the SDK, and the SDK's database.
 *
 * A flags value carries one bit per feature (for example 2048 activity, 256 events, 512
 * location). A feature switched off together with its data also carries its bit shifted left by
 * 16 ({@code bit << 16}); shouldClearData reads that companion bit.
 */
public final class FlagUtils {

    /** Distance of a feature's "clear its data" bit from the feature bit. */
    private static final int CLEAR_DATA_SHIFT = 16;

    private FlagUtils() {
    }

    /** True when every bit of {@code bit} is set in flags. */
    public static boolean isEnabled(int flags, int bit) {
        // Every bit of the mask must be set: with flags 2304 (2048 | 256), bit 256 is enabled but
        // mask 768 (512 | 256) is not, and a mask of 0 is always enabled.
        return (flags & bit) == bit;
    }

    /** True when the feature is not enabled. */
    public static boolean isDisabled(int flags, int bit) {
        return !isEnabled(flags, bit);
    }

    /** True when the feature's stored data is to be deleted along with the feature. */
    public static boolean shouldClearData(int flags, int bit) {
        // For bit 256 the clear bit is 16777216; feature bits must lie below 65536, since 65536
        // shifted by 16 overflows the int to 0, for which the test is always true.
        int clearBit = bit << CLEAR_DATA_SHIFT;
        return (flags & clearBit) == clearBit;
    }

    /**
     * The SDK's SQLite database: message records, impressions and queued analytic items.
     */
    public static class Database extends SQLiteOpenHelper {

        public static final String NAME = "sdk_messaging.db";
        public static final int VERSION = 1;

        public Database(Context context) {
            super(context, NAME, null, VERSION);
        }

        /**
         * SQLiteOpenHelper calls onCreate only when the database file does not exist yet;
         * onUpgrade does nothing, so raising VERSION alone leaves existing tables as they are.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Dates are stored as epoch milliseconds and rolling_period as 0 or 1, matching
            // SqlMessageStore's getDate and putDate; the id key lets a save replace the row for
            // the same message.
            db.execSQL("CREATE TABLE " + SqlMessageStore.TABLE + " ("
                    + "id TEXT PRIMARY KEY NOT NULL, "
                    + "content TEXT, "
                    + "start_date INTEGER, "
                    + "end_date INTEGER, "
                    + "max_displays INTEGER NOT NULL, "
                    + "frequency_limit INTEGER NOT NULL, "
                    + "frequency_interval INTEGER NOT NULL, "
                    + "frequency_unit INTEGER NOT NULL, "
                    + "rolling_period INTEGER NOT NULL, "
                    + "last_displayed INTEGER, "
                    + "display_count INTEGER NOT NULL, "
                    + "period_display_count INTEGER NOT NULL, "
                    + "next_display_date INTEGER)");
            // There is no key, so one message may have many rows, one per timestamp.
            db.execSQL("CREATE TABLE " + SqlImpressionStore.TABLE + " ("
                    + "message_id TEXT NOT NULL, "
                    + "timestamp INTEGER NOT NULL)");
            // AUTOINCREMENT ids only grow, so a higher id means a later insert; delete relies on
            // this to find the newest items.
            db.execSQL("CREATE TABLE " + AnalyticItemTable.TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "kind INTEGER NOT NULL, "
                    + "name TEXT NOT NULL, "
                    + "timestamp INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Analytic items queued by the activity and event trackers until they are sent.
         */
        public static final class AnalyticItemTable {

            public static final String TABLE = "analytic_items";
            public static final int KIND_ACTIVITY = 1;
            public static final int KIND_EVENT = 2;

            public final Database database;

            public AnalyticItemTable(Database database) {
                this.database = database;
            }

            /** Queues an item of the activity tracker; returns its row id. */
            public long addActivityItem(String name, long timestamp) {
                return add(KIND_ACTIVITY, name, timestamp);
            }

            /** Queues an item of the event tracker; returns its row id. */
            public long addEventItem(String name, long timestamp) {
                return add(KIND_EVENT, name, timestamp);
            }

            /**
             * Deletes the activity items but the newest {@code keepNewest}; 0 deletes them all.
             * Returns the number deleted.
             */
            public int deleteActivityItems(int keepNewest) {
                return delete(KIND_ACTIVITY, keepNewest);
            }

            /**
             * Deletes the event items but the newest {@code keepNewest}; 0 deletes them all.
             * Returns the number deleted.
             */
            public int deleteEventItems(int keepNewest) {
                return delete(KIND_EVENT, keepNewest);
            }

            private long add(int kind, String name, long timestamp) {
                ContentValues values = new ContentValues();
                values.put("kind", kind);
                values.put("name", name);
                values.put("timestamp", timestamp);
                // insert returns -1 when the row cannot be written, e.g. for a null name, which
                // the NOT NULL column rejects.
                return database.getWritableDatabase().insert(TABLE, null, values);
            }

            private int delete(int kind, int keepNewest) {
                String k = String.valueOf(kind);
                // Keeps the keepNewest highest ids of this kind and deletes the rest: with ids 1
                // to 5 and keepNewest 3, it removes 1 and 2 and returns 2. The limit is bound as
                // text, hence the CAST; negatives are raised to 0 because SQLite treats a negative
                // LIMIT as no limit.
                return database.getWritableDatabase().delete(TABLE,
                        "kind = ? AND id NOT IN (SELECT id FROM " + TABLE
                                + " WHERE kind = ? ORDER BY id DESC LIMIT CAST(? AS INTEGER))",
                        new String[]{k, k, String.valueOf(Math.max(keepNewest, 0))});
            }
        }
    }
}

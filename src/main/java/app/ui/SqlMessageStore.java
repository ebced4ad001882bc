/*
 * Reads and writes MessageRule records in the messages table. find builds a record from a row and
 * save writes one back, and both map nullable dates to epoch milliseconds through getDate and
 * putDate, so null survives a round trip. delete and where let callers remove rows by their own
 * conditions.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.message.MessageRecord;
import app.message.MessageRule;
import app.ui.event.EventContext;

import java.util.Date;
import java.util.Locale;

/**
 * In-app message records with their display history, one row per message id, in the SDK
 * database.
 */
public final class SqlMessageStore implements MessageStore {

    public static final String TABLE = "messages";

    public final FlagUtils.Database database;

    public SqlMessageStore(FlagUtils.Database database) {
        this.database = database;
    }

    /**
     * Builds a where clause from a format, e.g. where("%s = ?", "id") gives "id = ?".
     */
    public static String where(String format, String... args) {
        // Locale.ENGLISH keeps the text independent of the device locale; args are inserted as
        // plain text, not as bound values.
        return String.format(Locale.ENGLISH, format, (Object[]) args);
    }

    /**
     * Returns the stored record with this id, or null when there is none.
     */
    public MessageRecord find(String id, EventContext context) {
        // id is the primary key, so the query returns at most one row.
        Cursor cursor = database.getReadableDatabase().query(TABLE, null, "id = ?", new String[]{id},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The constructor arguments follow the table's column order, and rolling_period
            // becomes a boolean where any nonzero value is true.
            MessageRule record = new MessageRule(
                    cursor.getString(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("content")),
                    getDate(cursor, "start_date"),
                    getDate(cursor, "end_date"),
                    cursor.getInt(cursor.getColumnIndexOrThrow("max_displays")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("frequency_limit")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("frequency_interval")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("frequency_unit")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("rolling_period")) != 0);
            // The display history is set after construction because the constructor takes only the
            // rule's settings.
            record.lastDisplayed = getDate(cursor, "last_displayed");
            record.displayCount = cursor.getInt(cursor.getColumnIndexOrThrow("display_count"));
            record.periodDisplayCount = cursor.getInt(cursor.getColumnIndexOrThrow("period_display_count"));
            record.nextDisplayDate = getDate(cursor, "next_display_date");
            return record;
        } finally {
            // The cursor is closed in finally, including when no row was found and null is
            // returned.
            cursor.close();
        }
    }

    /**
     * Deletes the rows matching the where clause; its ? take the values of args. Returns the
     * number deleted.
     */
    public int delete(String where, String[] args) {
        return database.getWritableDatabase().delete(TABLE, where, args);
    }

    /**
     * Stores the record (a MessageRule) with its display history, replacing the row of the same
     * id.
     */
    public void save(MessageRecord record, EventContext context) {
        // The record must be a MessageRule; any other MessageRecord throws ClassCastException
        // before anything is written.
        MessageRule rule = (MessageRule) record;
        ContentValues values = new ContentValues();
        values.put("id", rule.id);
        values.put("content", rule.content);
        putDate(values, "start_date", rule.startDate);
        putDate(values, "end_date", rule.endDate);
        values.put("max_displays", rule.maxDisplays);
        values.put("frequency_limit", rule.frequencyLimit);
        values.put("frequency_interval", rule.frequencyInterval);
        values.put("frequency_unit", rule.frequencyUnit);
        values.put("rolling_period", rule.rollingPeriod ? 1 : 0);
        putDate(values, "last_displayed", record.lastDisplayed);
        values.put("display_count", record.displayCount);
        values.put("period_display_count", record.periodDisplayCount);
        putDate(values, "next_display_date", record.nextDisplayDate);
        // CONFLICT_REPLACE deletes any existing row with this id and inserts the new one, so save
        // both adds and updates, rewriting every column.
        database.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static Date getDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // A NULL column gives a null date; a stored 0 gives the epoch start, not null.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    private static void putDate(ContentValues values, String column, Date date) {
        if (date == null) {
            // putNull keeps a null date as NULL rather than 0, so getDate reads it back as null.
            values.putNull(column);
        } else {
            values.put(column, date.getTime());
        }
    }
}

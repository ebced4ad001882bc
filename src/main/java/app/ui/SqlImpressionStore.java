/*
 * Deletes rows from the impressions table of the shared SDK database.
 */
package app.ui;

/**
 * Impressions of in-app messages (one row per display, keyed by message_id), in the SDK database.
 */
public final class SqlImpressionStore implements ImpressionStore {

    public static final String TABLE = "impressions";

    public final FlagUtils.Database database;

    public SqlImpressionStore(FlagUtils.Database database) {
        this.database = database;
    }

    /**
     * Deletes the rows matching the where clause; its ? take the values of args. Returns the
     * number deleted.
     */
    public int delete(String where, String[] args) {
        // A null where deletes every row; delete("message_id = ?", new String[]{"m1"}) removes all
        // impressions of m1.
        return database.getWritableDatabase().delete(TABLE, where, args);
    }
}

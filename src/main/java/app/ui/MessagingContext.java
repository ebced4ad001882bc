/*
 * Bundles one database helper, the message store, impression store and analytic item table built
 * on it, and the EventContext passed in. All three share the single FlagUtils.Database created in
 * the constructor, so they work on the same database file.
 */
package app.ui;

import android.content.Context;

import app.ui.event.EventContext;

/**
 * The SDK's storage as its components see it: one database holding the message store, the
 * impression store and the analytic item queue, and the context the stores are used with.
 */
public class MessagingContext {

    public final FlagUtils.Database database;
    public final EventContext eventContext;

    private final SqlMessageStore messageStore;
    private final SqlImpressionStore impressionStore;
    private final FlagUtils.Database.AnalyticItemTable analyticItemTable;

    /**
     * Opens (creating it on first use) the SDK database of the given context's application.
     */
    public MessagingContext(Context context, EventContext eventContext) {
        // The application context is used, so the helper does not keep the caller's context; the
        // file is created or opened at the first getReadableDatabase or getWritableDatabase call.
        this.database = new FlagUtils.Database(context.getApplicationContext());
        this.eventContext = eventContext;
        this.messageStore = new SqlMessageStore(database);
        this.impressionStore = new SqlImpressionStore(database);
        this.analyticItemTable = new FlagUtils.Database.AnalyticItemTable(database);
    }

    public MessageStore messageStore() {
        return messageStore;
    }

    public ImpressionStore impressionStore() {
        return impressionStore;
    }

    public FlagUtils.Database.AnalyticItemTable getAnalyticItemTable() {
        return analyticItemTable;
    }
}

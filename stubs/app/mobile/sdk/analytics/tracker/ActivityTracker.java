// Stand-in for the SDK's activity analytics tracker (part of the SDK component framework, which
// is not part of this app).
package app.mobile.sdk.analytics.tracker;

import app.mobile.sdk.session.Session;
import app.push.message.IncomingMessage;
import app.ui.MessagingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the user's activity: received messages and session starts. Each one is kept here and
 * queued as an activity item in the storage's analytic item table.
 */
public class ActivityTracker {
    public final MessagingContext storage;
    public final List<IncomingMessage> messages = new ArrayList<>();
    public final List<Session> startedSessions = new ArrayList<>();

    public ActivityTracker(MessagingContext storage) {
        this.storage = storage;
    }

    /**
     * Stops activity tracking while no tracker exists; with clearData the queued activity items
     * are deleted.
     */
    public static void tearDown(MessagingContext storage, boolean clearData) {
        if (clearData) {
            storage.getAnalyticItemTable().deleteActivityItems(0);
        }
    }

    public synchronized void handleEvent(IncomingMessage message) {
        messages.add(message);
        storage.getAnalyticItemTable().addActivityItem("message_received", System.currentTimeMillis());
    }

    public synchronized void onSessionStart(Session session) {
        startedSessions.add(session);
        storage.getAnalyticItemTable().addActivityItem("session_start", System.currentTimeMillis());
    }
}

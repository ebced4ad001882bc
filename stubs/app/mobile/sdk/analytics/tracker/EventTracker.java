// Stand-in for the SDK's event analytics tracker (part of the SDK component framework, which is
// not part of this app).
package app.mobile.sdk.analytics.tracker;

import app.mobile.sdk.message.MessageEvent;
import app.mobile.sdk.session.Session;
import app.ui.MessagingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks app and device events. Each one is kept here and queued as an event item in the
 * storage's analytic item table.
 */
public class EventTracker {
    public final MessagingContext storage;
    public final List<Long> foregrounded = new ArrayList<>();
    public final List<Long> backgrounded = new ArrayList<>();
    public final List<Long> deviceStateChanges = new ArrayList<>();
    public final List<MessageEvent> analyticsEvents = new ArrayList<>();
    public final List<MessageEvent> diagnosticEvents = new ArrayList<>();
    public final List<Session> endedSessions = new ArrayList<>();

    public EventTracker(MessagingContext storage) {
        this.storage = storage;
    }

    /**
     * Stops event tracking while no tracker exists; with clearData the queued event items are
     * deleted.
     */
    public static void tearDown(MessagingContext storage, boolean clearData) {
        if (clearData) {
            storage.getAnalyticItemTable().deleteEventItems(0);
        }
    }

    public synchronized void onAppForegrounded(long timestamp) {
        foregrounded.add(timestamp);
        queue("app_foregrounded", timestamp);
    }

    public synchronized void onAppBackgrounded(long timestamp) {
        backgrounded.add(timestamp);
        queue("app_backgrounded", timestamp);
    }

    public synchronized void onDeviceStateChanged(long timestamp) {
        deviceStateChanges.add(timestamp);
        queue("device_state_changed", timestamp);
    }

    public synchronized void onAnalyticsEvent(MessageEvent event) {
        analyticsEvents.add(event);
        queue("analytics_event", System.currentTimeMillis());
    }

    public synchronized void onDiagnosticEvent(MessageEvent event) {
        diagnosticEvents.add(event);
        queue("diagnostic_event", System.currentTimeMillis());
    }

    public synchronized void onSessionEnd(Session session) {
        endedSessions.add(session);
        queue("session_end", System.currentTimeMillis());
    }

    private void queue(String name, long timestamp) {
        storage.getAnalyticItemTable().addEventItem(name, timestamp);
    }
}

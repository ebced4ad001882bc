// Stand-in for the SDK's location analytics tracker (part of the SDK component framework, which
// is not part of this app).
package app.tracking.payload;

import app.mobile.sdk.Reporting.EventReporter;
import app.mobile.sdk.session.Session;
import app.ui.AppConfig;
import app.ui.MessagingContext;

import java.util.ArrayList;
import java.util.List;

import net.jalvovia.response.Config;

/**
 * Tracks location-related app events. It keeps what it was built with and the events it is
 * given, and whether it was stopped.
 */
public class LocationTracker {
    public final AppConfig settings;
    public final MessagingContext storage;
    public final EventReporter eventReporter;
    public final Config config;
    public final List<Long> foregrounded = new ArrayList<>();
    public final List<Long> backgrounded = new ArrayList<>();
    public final List<Session> endedSessions = new ArrayList<>();
    public boolean stopped;

    public LocationTracker(AppConfig settings, MessagingContext storage, EventReporter eventReporter,
                           Config config) {
        this.settings = settings;
        this.storage = storage;
        this.eventReporter = eventReporter;
        this.config = config;
    }

    /**
     * Stops location tracking while no tracker exists. This stand-in stores no location data, so
     * clearData has nothing to delete.
     */
    public static void tearDown(MessagingContext storage, EventReporter eventReporter, Config config,
                                boolean clearData) {
    }

    public synchronized void onAppForegrounded(long timestamp) {
        foregrounded.add(timestamp);
    }

    public synchronized void onAppBackgrounded(long timestamp) {
        backgrounded.add(timestamp);
    }

    public synchronized void onSessionEnd(Session session) {
        endedSessions.add(session);
    }

    public synchronized void stop() {
        stopped = true;
    }
}

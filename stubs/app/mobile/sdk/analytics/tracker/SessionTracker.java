// Stand-in for the SDK's session analytics tracker (part of the SDK component framework, which is
// not part of this app).
package app.mobile.sdk.analytics.tracker;

import app.mobile.sdk.Reporting.EventReporter;
import app.ui.AppConfig;
import app.ui.MessagingContext;

import net.jalvovia.response.Config;

/**
 * Tracks the app session for the activity and event trackers. It keeps what it was built with,
 * how often the app went to the background, and whether it was stopped.
 */
public class SessionTracker {
    public final AppConfig settings;
    public final String apiKey;
    public final MessagingContext storage;
    public final Config config;
    public final EventReporter eventReporter;
    public int backgroundedCount;
    public boolean stopped;

    public SessionTracker(AppConfig settings, String apiKey, MessagingContext storage, Config config,
                          EventReporter eventReporter) {
        this.settings = settings;
        this.apiKey = apiKey;
        this.storage = storage;
        this.config = config;
        this.eventReporter = eventReporter;
    }

    public synchronized void onAppBackgrounded() {
        backgroundedCount++;
    }

    public synchronized void stop() {
        stopped = true;
    }
}

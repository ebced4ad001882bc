// Stand-in for the SDK component framework's report scheduling (the SDK core that uploads
// queued reports is not part of this app).
package app.mobile.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Scheduling of the SDK's uploads.
 */
public final class Reporting {

    private Reporting() {
    }

    /**
     * Schedules and cancels the uploads of queued reports. This stand-in uploads nothing; it keeps
     * the cancellations it is given, in order.
     */
    public static class EventReporter {
        public final List<ReportKind.AnalyticsEvent> cancelled = new ArrayList<>();

        /** Cancels the pending upload of this kind. */
        public synchronized void cancel(ReportKind.AnalyticsEvent kind) {
            cancelled.add(kind);
        }
    }

    /**
     * Kinds of report.
     */
    public static final class ReportKind {

        private ReportKind() {
        }

        /** Analytics uploads. */
        public enum AnalyticsEvent {
            ET_ANALYTICS
        }
    }
}

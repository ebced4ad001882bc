// Stand-in for the marketing-cloud push SDK notification manager's provider interfaces, which cannot
// be had here. The app gives both as empty implementations; nothing calls them.
package com.salesforce.marketingcloud.notifications;

/**
 * Holder of the notification provider interfaces.
 */
public final class NotificationManager {

    private NotificationManager() {
    }

    /** Provides the notification channel id. */
    public interface NotificationChannelIdProvider {
    }

    /** Provides the intent a notification opens. */
    public interface NotificationLaunchIntentProvider {
    }
}

// Stand-in for the marketing-cloud push SDK notification options, which cannot be had here.
package com.salesforce.marketingcloud.notifications;

/**
 * How push notifications are built: small icon and the two providers.
 */
public final class NotificationCustomizationOptions {

    /** small icon resource id */
    public final int smallIconResId;
    public final NotificationManager.NotificationLaunchIntentProvider launchIntentProvider;
    public final NotificationManager.NotificationChannelIdProvider channelIdProvider;

    private NotificationCustomizationOptions(final int smallIconResId, final NotificationManager.NotificationLaunchIntentProvider launchIntentProvider, final NotificationManager.NotificationChannelIdProvider channelIdProvider) {
        this.smallIconResId = smallIconResId;
        this.launchIntentProvider = launchIntentProvider;
        this.channelIdProvider = channelIdProvider;
    }

    /**
     * @return options with the given icon and providers
     */
    public static NotificationCustomizationOptions create(final int smallIconResId, final NotificationManager.NotificationLaunchIntentProvider launchIntentProvider, final NotificationManager.NotificationChannelIdProvider channelIdProvider) {
        return new NotificationCustomizationOptions(smallIconResId, launchIntentProvider, channelIdProvider);
    }
}

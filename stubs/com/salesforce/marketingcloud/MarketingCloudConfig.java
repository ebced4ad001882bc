// Stand-in for the marketing-cloud push SDK configuration and its builder, which cannot be had here.
// The setters are named as the app calls them; the fields say what each holds.
package com.salesforce.marketingcloud;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

import android.content.Context;

/**
 * Configuration of the push SDK.
 */
public final class MarketingCloudConfig {

    public final Context context;
    public final String applicationId;
    public final String accessToken;
    public final String senderId;
    public final String serverUrl;
    public final String mid;
    public final boolean analyticsEnabled;
    public final boolean geofencingEnabled;
    public final boolean inboxEnabled;
    public final boolean piAnalyticsEnabled;
    public final NotificationCustomizationOptions notificationOptions;

    private MarketingCloudConfig(final Context context, final Builder builder) {
        this.context = context;
        this.applicationId = builder.applicationId;
        this.accessToken = builder.accessToken;
        this.senderId = builder.senderId;
        this.serverUrl = builder.serverUrl;
        this.mid = builder.mid;
        this.analyticsEnabled = builder.analyticsEnabled;
        this.geofencingEnabled = builder.geofencingEnabled;
        this.inboxEnabled = builder.inboxEnabled;
        this.piAnalyticsEnabled = builder.piAnalyticsEnabled;
        this.notificationOptions = builder.notificationOptions;
    }

    /**
     * @return a new builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder of the configuration.
     */
    public static final class Builder {

        String applicationId;
        String accessToken;
        String senderId;
        String serverUrl;
        String mid;
        boolean analyticsEnabled;
        boolean geofencingEnabled;
        boolean inboxEnabled;
        boolean piAnalyticsEnabled;
        NotificationCustomizationOptions notificationOptions;

        Builder() {
        }

        /** @param value access token */
        public Builder setAccessToken(final String value) {
            accessToken = value;
            return this;
        }

        /** @param value analytics on/off */
        public Builder setAnalyticsEnabled(final boolean value) {
            analyticsEnabled = value;
            return this;
        }

        /** @param value application id */
        public Builder setApplicationId(final String value) {
            applicationId = value;
            return this;
        }

        /** @param value geofencing on/off */
        public Builder setGeofencingEnabled(final boolean value) {
            geofencingEnabled = value;
            return this;
        }

        /** @param value inbox on/off */
        public Builder setInboxEnabled(final boolean value) {
            inboxEnabled = value;
            return this;
        }

        /** @param value server url */
        public Builder setMarketingCloudServerUrl(final String value) {
            serverUrl = value;
            return this;
        }

        /** @param value MID */
        public Builder setMid(final String value) {
            mid = value;
            return this;
        }

        /** @param value notification options */
        public Builder setNotificationCustomizationOptions(final NotificationCustomizationOptions value) {
            notificationOptions = value;
            return this;
        }

        /** @param value predictive-intelligence analytics on/off */
        public Builder setPiAnalyticsEnabled(final boolean value) {
            piAnalyticsEnabled = value;
            return this;
        }

        /** @param value sender id */
        public Builder setSenderId(final String value) {
            senderId = value;
            return this;
        }

        /**
         * @param context application context
         * @return the configuration
         */
        public MarketingCloudConfig build(final Context context) {
            return new MarketingCloudConfig(context, this);
        }
    }
}

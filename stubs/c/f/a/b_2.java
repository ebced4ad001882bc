// Stand-in for the marketing-cloud push SDK configuration and its builder, which cannot be had here.
// The setters are named as the app calls them; the fields say what each holds.
package c.f.a;

import android.content.Context;

/**
 * Configuration of the push SDK.
 */
public final class b_2 {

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
    public final c.f.a.s.b_2 notificationOptions;

    private b_2(final Context context, final a_2 builder) {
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
    public static a_2 a() {
        return new a_2();
    }

    /**
     * Builder of the configuration.
     */
    public static final class a_2 {

        String applicationId;
        String accessToken;
        String senderId;
        String serverUrl;
        String mid;
        boolean analyticsEnabled;
        boolean geofencingEnabled;
        boolean inboxEnabled;
        boolean piAnalyticsEnabled;
        c.f.a.s.b_2 notificationOptions;

        a_2() {
        }

        /** @param value access token */
        public a_2 b(final String value) {
            accessToken = value;
            return this;
        }

        /** @param value analytics on/off */
        public a_2 c(final boolean value) {
            analyticsEnabled = value;
            return this;
        }

        /** @param value application id */
        public a_2 d(final String value) {
            applicationId = value;
            return this;
        }

        /** @param value geofencing on/off */
        public a_2 e(final boolean value) {
            geofencingEnabled = value;
            return this;
        }

        /** @param value inbox on/off */
        public a_2 f(final boolean value) {
            inboxEnabled = value;
            return this;
        }

        /** @param value server url */
        public a_2 g(final String value) {
            serverUrl = value;
            return this;
        }

        /** @param value MID */
        public a_2 h(final String value) {
            mid = value;
            return this;
        }

        /** @param value notification options */
        public a_2 i(final c.f.a.s.b_2 value) {
            notificationOptions = value;
            return this;
        }

        /** @param value predictive-intelligence analytics on/off */
        public a_2 k(final boolean value) {
            piAnalyticsEnabled = value;
            return this;
        }

        /** @param value sender id */
        public a_2 l(final String value) {
            senderId = value;
            return this;
        }

        /**
         * @param context application context
         * @return the configuration
         */
        public b_2 a(final Context context) {
            return new b_2(context, this);
        }
    }
}

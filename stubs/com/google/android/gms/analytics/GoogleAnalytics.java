// Stand-in for the Google Analytics (v4) entry object, which cannot be had here. It hands out one
// instance per application and one tracker per tracking id; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Analytics entry object of one application.
 */
public final class GoogleAnalytics {

    private static final Map<Context, GoogleAnalytics> INSTANCES = new WeakHashMap<>();

    /** application context */
    public final Context context;

    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics(final Context context) {
        this.context = context;
    }

    /**
     * @param context any context of the application
     * @return the instance of the context's application
     */
    public static GoogleAnalytics getInstance(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            GoogleAnalytics instance = INSTANCES.get(appContext);
            if (instance == null) {
                instance = new GoogleAnalytics(appContext);
                INSTANCES.put(appContext, instance);
            }
            return instance;
        }
    }

    /**
     * @param trackingId tracking id
     * @return the tracker of that id (created on first use)
     */
    public synchronized Tracker newTracker(final String trackingId) {
        // Repeated ids share one Tracker here, whereas the library's newTracker returns a new
        // Tracker on every call.
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}

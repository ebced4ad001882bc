// Stand-in for the Google Analytics (v4) entry object, which cannot be had here. It hands out one
// instance per application and one tracker per tracking id; nothing is sent anywhere.
package c.c.a.a.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Analytics entry object of one application.
 */
public final class b_2 {

    private static final Map<Context, b_2> INSTANCES = new WeakHashMap<>();

    /** application context */
    public final Context context;

    private final Map<String, e_2> trackers = new HashMap<>();

    private b_2(final Context context) {
        this.context = context;
    }

    /**
     * @param context any context of the application
     * @return the instance of the context's application
     */
    public static b_2 a(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            b_2 instance = INSTANCES.get(appContext);
            if (instance == null) {
                instance = new b_2(appContext);
                INSTANCES.put(appContext, instance);
            }
            return instance;
        }
    }

    /**
     * @param trackingId tracking id
     * @return the tracker of that id (created on first use)
     */
    public synchronized e_2 b(final String trackingId) {
        e_2 tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new e_2(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}

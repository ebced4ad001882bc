// Stand-in for the Adobe Experience Platform mobile SDK entry point (MobileCore), which cannot be had
// here. Only the members the app calls, under the names the app uses.
package com.adobe.marketing.mobile;

import android.content.Context;

/**
 * Entry point of the SDK: holds the core once a context is set.
 */
public final class MobileCore {

    /** The core; null until {@link #setApplication(Context)} has been called. */
    public static Core core = null;

    private MobileCore() {
    }

    /**
     * Sets the application context and creates the core (again only when the application changes).
     * @param context application (or any) context
     */
    public static synchronized void setApplication(final Context context) {
        if (context == null) {
            Log.error("MobileCore", "Context must be set before calling SDK methods");
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (core == null || core.context != appContext) {
            core = new Core(appContext);
        }
    }

    /**
     * Sets the log level of the SDK.
     * @param mode logging mode
     */
    public static void setLogLevel(final LoggingMode mode) {
        if (mode != null) {
            Log.mode = mode;
        }
    }

    /**
     * Starts the registered extensions and then calls back once with null.
     * @param callback called when the extensions are started (may be null)
     */
    public static void start(final AdobeCallback<?> callback) {
        final Core current = core;
        if (current == null) {
            Log.error("MobileCore", "Failed to start (%s)", "Context must be set before calling SDK methods");
            return;
        }
        current.eventHub.start();
        if (callback != null) {
            callback.call(null);
        }
    }

    /**
     * Registers an extension by name with the core's event hub.
     * @param name extension name
     */
    static void registerExtension(final String name) {
        final Core current = core;
        if (current == null) {
            Log.error("MobileCore", "Failed to register %s (%s)", name, "Context must be set before calling SDK methods");
            return;
        }
        current.eventHub.register(name);
    }
}

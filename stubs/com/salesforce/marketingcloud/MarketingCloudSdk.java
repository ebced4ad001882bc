// Stand-in for the marketing-cloud push SDK object (the SDK singleton the app reaches through a
// "when ready" call), which cannot be had here. It keeps the registration (contact key, attributes)
// and the push on/off state on the device; nothing is sent anywhere.
package com.salesforce.marketingcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

/**
 * The push SDK object: created by {@link #init}, handed to callers through {@link #requestSdk}.
 */
public final class MarketingCloudSdk {

    private static final String TAG = "MarketingCloudSdk";

    /**
     * Called with the SDK object once it is initialised.
     */
    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    /**
     * Called once with the outcome of {@link #init}.
     */
    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    /**
     * Handler that hands each message carrying the SDK object (in {@code obj}) to the callback it was
     * given, on its looper's thread.
     */
    public static class ReadyHandler extends Handler {

        private final WhenReadyListener callback;

        public ReadyHandler(final Looper looper, final WhenReadyListener callback) {
            super(looper);
            this.callback = callback;
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.obj instanceof MarketingCloudSdk) {
                callback.ready((MarketingCloudSdk) msg.obj);
            }
        }
    }

    private static MarketingCloudSdk instance = null;
    private static final List<ReadyHandler> pending = new ArrayList<>();
    private static int logLevel = Log.WARN;

    /** application context */
    public final Context context;
    /** configuration given to init */
    public final MarketingCloudConfig config;
    private final RegistrationManager registrationManager;
    private final PushMessageManager pushMessageManager;

    private MarketingCloudSdk(final Context context, final MarketingCloudConfig config) {
        this.context = context;
        this.config = config;
        this.registrationManager = new RegistrationManager();
        this.pushMessageManager = new PushMessageManager(context);
    }

    /**
     * Sets the lowest android.util.Log priority the SDK writes.
     * @param level Log.VERBOSE .. Log.ASSERT
     */
    public static synchronized void setLogLevel(final int level) {
        logLevel = level;
    }

    private static void log(final int priority, final String message) {
        final int level;
        synchronized (MarketingCloudSdk.class) {
            level = logLevel;
        }
        if (priority >= level) {
            Log.println(priority, TAG, message);
        }
    }

    /**
     * Initialises the SDK for the application (again when the application context changes), reports
     * the outcome to the listener and then hands the SDK object to the callers waiting in
     * {@link #requestSdk}. It fails when the context or config is missing or the config lacks the
     * application id or access token.
     * @param context any context of the application
     * @param config configuration built with {@code MarketingCloudConfig.builder()}
     * @param listener told the outcome (may be null)
     */
    public static void init(final Context context, final MarketingCloudConfig config, final InitializationListener listener) {
        // Everything in init runs synchronously on the calling thread here, so the listener has
        // been told before init returns; the SDK's init instead returns at once and reports the
        // outcome later from its own background work.
        final boolean valid = context != null && config != null
                && !isBlank(config.applicationId) && !isBlank(config.accessToken);
        final MarketingCloudSdk ready;
        final List<ReadyHandler> waiting;
        synchronized (MarketingCloudSdk.class) {
            if (valid) {
                final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                if (instance == null || instance.context != appContext) {
                    instance = new MarketingCloudSdk(appContext, config);
                }
                ready = instance;
                waiting = new ArrayList<>(pending);
                pending.clear();
            } else {
                ready = null;
                waiting = new ArrayList<>();
            }
        }
        log(valid ? Log.INFO : Log.ERROR, valid ? "initialized" : "initialization failed: missing context or configuration");
        if (listener != null) {
            listener.complete(new InitializationStatus(valid ? InitializationStatus.Status.SUCCESS : InitializationStatus.Status.FAILED));
        }
        for (final ReadyHandler handler : waiting) {
            handler.sendMessage(handler.obtainMessage(0, ready));
        }
    }

    /**
     * Hands the SDK object to the callback: at once when the SDK is initialised, otherwise (on the
     * calling thread's looper, or the main looper) when init completes.
     * @param callback callback
     */
    public static void requestSdk(final WhenReadyListener callback) {
        final MarketingCloudSdk ready;
        synchronized (MarketingCloudSdk.class) {
            ready = instance;
            if (ready == null) {
                final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
                pending.add(new ReadyHandler(looper, callback));
            }
        }
        if (ready != null) {
            callback.ready(ready);
        }
    }

    /** @return the registration (contact key and attributes) */
    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    /** @return push on/off */
    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    /**
     * @return the SDK object, or null before a successful init
     */
    public static synchronized MarketingCloudSdk getInstance() {
        return instance;
    }

    private static boolean isBlank(final String s) {
        return s == null || s.isEmpty();
    }
}

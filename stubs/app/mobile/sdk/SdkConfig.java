// Stand-in for the SDK's configuration and its device/app behavior notifications (the SDK core
// that reads the configuration and watches the app and device is not part of this app).
package app.mobile.sdk;

import android.os.Bundle;

import app.ui.AppConfig;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK configuration: which of its features the app switched on.
 */
public class SdkConfig extends AppConfig {
    public final boolean eventsEnabled;
    public final boolean geolocationEnabled;
    public final boolean geofencingEnabled;
    public final boolean proximityEnabled;

    public SdkConfig(boolean eventsEnabled, boolean geolocationEnabled, boolean geofencingEnabled,
                     boolean proximityEnabled) {
        this.eventsEnabled = eventsEnabled;
        this.geolocationEnabled = geolocationEnabled;
        this.geofencingEnabled = geofencingEnabled;
        this.proximityEnabled = proximityEnabled;
    }

    /**
     * App and device state changes a component can listen for. The Bundle passed with one holds
     * "timestamp" (long, ms).
     */
    public enum Behavior {
        BEHAVIOR_APP_FOREGROUNDED,
        BEHAVIOR_APP_BACKGROUNDED,
        BEHAVIOR_DEVICE_BOOT_COMPLETE,
        BEHAVIOR_DEVICE_SHUTDOWN
    }

    /**
     * Receives the behaviors it registered for.
     */
    public interface LifecycleListener {
        void onBehaviorChanged(Behavior behavior, Bundle extras);
    }

    /**
     * Keeps the listeners and the behaviors each one registered for.
     */
    public static class BehaviorManager {
        public final Map<LifecycleListener, EnumSet<Behavior>> listeners = new LinkedHashMap<>();

        /** Registers the listener for these behaviors, replacing an earlier registration. */
        public synchronized void registerListener(LifecycleListener listener, EnumSet<Behavior> behaviors) {
            listeners.put(listener, EnumSet.copyOf(behaviors));
        }

        /** Removes the listener's registration. */
        public synchronized void unregisterListener(LifecycleListener listener) {
            listeners.remove(listener);
        }
    }
}

// Stand-in for the SDK component framework's component contract (the SDK core that starts,
// reconfigures and stops its components is not part of this app).
package app.mobile.sdk;

import app.ui.Events.EventArgs;

/**
 * A component the SDK core starts with its feature flags, reconfigures and shuts down.
 */
public interface ComponentLifecycle {

    /** The component's name. */
    String getName();

    /** Starts the component with the enabled feature bits; it reports its state in args. */
    void onInitialize(EventArgs args, int flags);

    /** Applies a new set of enabled feature bits. */
    void updateFeatures(int enabledFeatures);

    /** Stops the component; with dataOnly its stored data is deleted too. */
    void shutdown(boolean dataOnly);
}

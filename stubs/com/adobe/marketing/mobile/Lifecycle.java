// Stand-in for the Adobe mobile SDK Lifecycle extension, which cannot be had here: registering it only
// adds it to the core's event hub.
package com.adobe.marketing.mobile;

/**
 * Lifecycle extension.
 */
public final class Lifecycle {

    private Lifecycle() {
    }

    /**
     * Registers the extension with the core (logged as an error when no context was set).
     */
    public static void registerExtension() {
        MobileCore.registerExtension("Lifecycle");
    }
}

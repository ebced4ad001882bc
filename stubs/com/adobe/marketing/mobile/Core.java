// Stand-in for the Adobe mobile SDK core object (the one MobileCore holds), which cannot be had here.
package com.adobe.marketing.mobile;

import android.content.Context;

/**
 * The SDK core: the application context and the event hub.
 */
public final class Core {

    /** application context the core was created with */
    public final Context context;

    /** event hub every event is dispatched to */
    public final EventHub eventHub;

    Core(final Context context) {
        this.context = context;
        this.eventHub = new EventHub();
    }
}

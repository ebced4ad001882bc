// Stand-in for the Adobe mobile SDK event hub, which cannot be had here. It keeps the registered
// extensions and every dispatched event (nothing is sent anywhere).
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Event hub of the core: registered extensions and dispatched events.
 */
public final class EventHub {

    private final Set<String> extensions = new LinkedHashSet<>();
    private final List<Event> events = new ArrayList<>();
    private boolean started = false;

    EventHub() {
    }

    synchronized void register(final String name) {
        extensions.add(name);
    }

    synchronized void start() {
        started = true;
    }

    /**
     * Dispatches an event (kept in the order received).
     * @param event event to dispatch
     */
    public synchronized void dispatch(final Event event) {
        if (event == null) {
            Log.warning("EventHub", "Ignoring a null event");
            return;
        }
        events.add(event);
        Log.trace("EventHub", "Dispatched %s", event.name);
    }

    /**
     * @return the events dispatched so far, oldest first (read-only copy)
     */
    public synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /**
     * @return whether the registered extensions have been started
     */
    public synchronized boolean isStarted() {
        return started;
    }
}

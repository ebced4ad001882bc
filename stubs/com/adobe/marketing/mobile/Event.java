// Stand-in for the Adobe mobile SDK event (and its builder), which cannot be had here.
package com.adobe.marketing.mobile;

/**
 * An event sent through the event hub.
 */
public final class Event {

    /** event name */
    public final String name;
    /** event type */
    public final EventType type;
    /** event source */
    public final EventSource source;
    /** event data (set through the builder) */
    public EventData data;

    Event(final String name, final EventType type, final EventSource source) {
        this.name = name;
        this.type = type;
        this.source = source;
    }

    /**
     * Builds one event.
     */
    public static class Builder {

        /** the event being built */
        public final Event event;

        private boolean built = false;

        public Builder(final String name, final EventType type, final EventSource source) {
            this.event = new Event(name, type, source);
        }

        /**
         * Checks that the event has not been built yet.
         * @throws UnsupportedOperationException when build has already been called
         */
        public void throwIfAlreadyBuilt() {
            if (built) {
                throw new UnsupportedOperationException("Event - attempted to call methods on Event.Builder after build() was invoked");
            }
        }

        /**
         * Builds the event; the builder can't be used afterwards.
         * @return the event
         */
        public Event build() {
            throwIfAlreadyBuilt();
            built = true;
            if (event.data == null) {
                event.data = new EventData();
            }
            return event;
        }
    }
}

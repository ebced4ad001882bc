// Stand-in for the Adobe mobile SDK event data, which cannot be had here.
package com.adobe.marketing.mobile;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value data carried by an event.
 */
public final class EventData {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public EventData() {
    }

    /**
     * Puts a string value.
     * @param key key
     * @param value value
     * @return this
     */
    public EventData putString(final String key, final String value) {
        if (key != null) {
            values.put(key, value);
        }
        return this;
    }

    /**
     * Puts a map of strings (copied).
     * @param key key
     * @param value map
     * @return this
     */
    public EventData putStringMap(final String key, final Map<String, String> value) {
        if (key != null) {
            values.put(key, value == null ? null : Collections.unmodifiableMap(new HashMap<>(value)));
        }
        return this;
    }

    /**
     * @param key key
     * @return the string kept under key, or null
     */
    public String getString(final String key) {
        final Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * @return every value kept (read-only)
     */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }
}

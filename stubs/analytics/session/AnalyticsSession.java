// Stand-in for the marketing-cloud push SDK registration editor, which cannot be had here.
package analytics.session;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects a contact key and attributes; {@link #send()} commits them to the registration.
 */
public final class AnalyticsSession {

    private final AnalyticsClient client;
    private String uniqueId = null;
    private final Map<String, String> properties = new LinkedHashMap<>();

    AnalyticsSession(final AnalyticsClient client) {
        this.client = client;
    }

    /**
     * Sets the contact key.
     * @param uniqueId contact key
     * @return this
     */
    public AnalyticsSession setUniqueId(final String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    /**
     * Sets an attribute.
     * @param key attribute name
     * @param value value
     * @return this
     */
    public AnalyticsSession setProperty(final String key, final String value) {
        properties.put(key, value);
        return this;
    }

    /**
     * Commits the values set to the registration.
     */
    public void send() {
        client.commit(uniqueId, properties);
    }
}

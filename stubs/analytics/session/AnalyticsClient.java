// Stand-in for the marketing-cloud push SDK registration manager, which cannot be had here. It keeps
// the committed contact key and attributes.
package analytics.session;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registration of this device: contact key and attributes, changed through sessions.
 */
public final class AnalyticsClient {

    private String uniqueId = null;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public AnalyticsClient() {
    }

    /**
     * @return a new session; its changes apply when it is sent
     */
    public AnalyticsSession getSession() {
        return new AnalyticsSession(this);
    }

    synchronized void commit(final String newUniqueId, final Map<String, String> newProperties) {
        if (newUniqueId != null) {
            uniqueId = newUniqueId;
        }
        properties.putAll(newProperties);
    }

    /**
     * @return the committed contact key, or null
     */
    public synchronized String getUniqueId() {
        return uniqueId;
    }

    /**
     * @return the committed attributes (read-only copy)
     */
    public synchronized Map<String, String> getProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }
}

// Stand-in for the marketing-cloud push SDK registration manager and its editor, which cannot be had
// here. It keeps the committed contact key and attributes.
package com.salesforce.marketingcloud.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registration of this device: contact key and attributes, changed through editors.
 */
public final class RegistrationManager {

    private String contactKey = null;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public RegistrationManager() {
    }

    /**
     * @return a new editor; its changes apply when it is committed
     */
    public Editor edit() {
        return new Editor(this);
    }

    synchronized void commit(final String newContactKey, final Map<String, String> newAttributes) {
        if (newContactKey != null) {
            contactKey = newContactKey;
        }
        attributes.putAll(newAttributes);
    }

    /**
     * @return the committed contact key, or null
     */
    public synchronized String getContactKey() {
        return contactKey;
    }

    /**
     * @return the committed attributes (read-only copy)
     */
    public synchronized Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    /**
     * Collects a contact key and attributes; {@link #commit()} commits them to the registration.
     */
    public static final class Editor {

        private final RegistrationManager manager;
        private String contactKey = null;
        private final Map<String, String> attributes = new LinkedHashMap<>();

        Editor(final RegistrationManager manager) {
            this.manager = manager;
        }

        /**
         * Sets the contact key.
         * @param contactKey contact key
         * @return this
         */
        public Editor setContactKey(final String contactKey) {
            this.contactKey = contactKey;
            return this;
        }

        /**
         * Sets an attribute.
         * @param key attribute name
         * @param value value
         * @return this
         */
        public Editor setAttribute(final String key, final String value) {
            attributes.put(key, value);
            return this;
        }

        /**
         * Commits the values set to the registration.
         */
        public void commit() {
            // Here commit is void and only stores the values on the device, unlike the SDK, whose
            // commit returns a boolean and has the registration sent to the server.
            manager.commit(contactKey, attributes);
        }
    }
}

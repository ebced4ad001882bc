/*
 * Compares KeyedEvent objects by their key field alone. When both keys are non-null, the key's own
 * compareTo decides the order.
 */
package app.tracking.payload;

import app.analytics.dispatch.KeyedEvent;

import java.util.Comparator;

// Orders by key, with null keys first.
public final class KeyComparator implements Comparator<KeyedEvent> {
    public int compare(KeyedEvent lhs, KeyedEvent rhs) {
        if (lhs.key == null) {
            return rhs.key == null ? 0 : -1;
        }

        return rhs.key == null ? 1 : lhs.key.compareTo(rhs.key);
    }
}

/*
 * Root of the open and track event types. Initializing the class calls Logger.createTag for it.
 */
package app.tracking.payload;

import app.ui.Logger;

public abstract class EventBase {
    static {
        Logger.createTag(EventBase.class);
    }
}

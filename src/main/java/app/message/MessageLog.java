/*
 * Holds one log tag made from this class; the class cannot be instantiated.
 */
package app.message;

import app.ui.Logger;

/**
 * Log tag of the in-app message classes.
 */
public final class MessageLog {
    public static final String TAG = Logger.createTag(MessageLog.class);

    private MessageLog() {
    }
}

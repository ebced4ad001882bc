package app.ui;

import android.os.Looper;

import app.ui.EventSender.AnalyticsCallback;
import app.ui.EventSender.SenderHandler;

public final class CallbackHandler extends SenderHandler {
    /**
     * Adds no behaviour of its own; looper and callback go straight to SenderHandler.
     */
    public CallbackHandler(Looper looper, AnalyticsCallback callback) {
        super(looper, callback);
    }
}

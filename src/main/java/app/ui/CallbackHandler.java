package app.ui;

import android.os.Looper;

import app.ui.AnalyticsSender.AnalyticsCallback;
import app.ui.AnalyticsSender.SenderHandler;

public final class CallbackHandler extends SenderHandler {
    /**
     * Adds no behaviour of its own; looper and callback go straight to SenderHandler.
     */
    public CallbackHandler(Looper looper, AnalyticsCallback callback) {
        super(looper, callback);
    }
}

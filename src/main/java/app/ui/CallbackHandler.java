package app.ui;

import android.os.Looper;

import com.salesforce.marketingcloud.MarketingCloudSdk.ReadyHandler;
import com.salesforce.marketingcloud.MarketingCloudSdk.WhenReadyListener;

public final class CallbackHandler extends ReadyHandler {
    /**
     * Adds no behaviour of its own; looper and callback go straight to ReadyHandler.
     */
    public CallbackHandler(Looper looper, WhenReadyListener callback) {
        super(looper, callback);
    }
}

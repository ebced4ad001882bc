/*
 * Sends screen-state and pause events to the analytics SDK through its event hub. trackState
 * remembers the screen name and pauseLifecycle reports it, so a pause before any trackState sends
 * a null state.
 */
package app.net.task;

import android.app.Activity;

import com.adobe.marketing.mobile.Core;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.EventData;
import com.adobe.marketing.mobile.EventSource;
import com.adobe.marketing.mobile.EventType;
import com.adobe.marketing.mobile.Log;
import com.adobe.marketing.mobile.MobileCore;

/**
 * 画面の表示と中断を Adobe Analytics へ送る
 */
public class LifecycleTracker {

    /** 表示中の画面名 */
    public String screenName;

    /**
     * 画面の表示を送る
     */
    public void trackState(Activity activity, String screenName) {
        this.screenName = screenName;
        EventData data = new EventData();
        data.putString("state", screenName);
        dispatch("Analytics Track", data);
    }

    /**
     * 画面の中断を送る
     */
    public void pauseLifecycle() {
        EventData data = new EventData();
        data.putString("action", "lifecyclePause");
        data.putString("state", screenName);
        dispatch("Lifecycle Pause", data);
    }

    /**
     * イベントを送る。SDK が初期化されていなければログだけ残す。
     */
    private static void dispatch(String name, EventData data) {
        Core core = MobileCore.core;
        // Without an initialized core, the event is logged as an error and dropped, not queued.
        if (core == null) {
            Log.error("MobileCore", "Failed to track %s (%s)", name,
                    "Context must be set before calling SDK methods");
            return;
        }
        // Both events use type ANALYTICS and source REQUEST_CONTENT; the data is put on the
        // builder's event directly before build.
        Event.Builder builder = new Event.Builder(name, EventType.ANALYTICS, EventSource.REQUEST_CONTENT);
        builder.throwIfAlreadyBuilt();
        builder.event.data = data;
        core.eventHub.dispatch(builder.build());
    }
}

/*
 * Collects a device profile from thirteen collectors and posts it for fraud checks. initializeWith
 * loads the settings and creates the single instance. sendData picks a session id on the caller's
 * thread and queues a SendTask on a private HandlerThread. There, send builds the set of pending
 * collector ids, starts every collector, and waits on the instance's monitor until each has called
 * onGetData or onError, or until the collection timeout passes. The profile lives in
 * UserEnvEntityManager's shared entity, which keeps earlier values unless forceInitialize clears
 * it, and Network uploads whatever was gathered.
 */
package jp.lorsabex.fraud.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;

import jp.lorsabex.fraud.sdk.functions.Accelerometer;
import jp.lorsabex.fraud.sdk.functions.Barometer;
import jp.lorsabex.fraud.sdk.functions.Bluetooth;
import jp.lorsabex.fraud.sdk.functions.Camera;
import jp.lorsabex.fraud.sdk.functions.Compass;
import jp.lorsabex.fraud.sdk.functions.DeviceOrientation;
import jp.lorsabex.fraud.sdk.functions.Function;
import jp.lorsabex.fraud.sdk.functions.Humidity;
import jp.lorsabex.fraud.sdk.functions.Location;
import jp.lorsabex.fraud.sdk.functions.OnGetDataListener;
import jp.lorsabex.fraud.sdk.functions.PasswordLock;
import jp.lorsabex.fraud.sdk.functions.Phone;
import jp.lorsabex.fraud.sdk.functions.SystemStorage;
import jp.lorsabex.fraud.sdk.functions.Temperature;
import jp.lorsabex.fraud.sdk.functions.Wifi;

/**
 * Entry point of the fraud-alert SDK. initializeWith reads the setting file once; each sendData
 * collects the device profile and posts it to apiEndPoint + "/mobile" under the session id that
 * getSessionId() returns.
 */
public class FraudAlertSDK implements OnGetDataListener {
    public static final String TAG = "FraudAlertSDK";

    /**
     * Set once initializeWith has read the setting file; null before.
     */
    public static FraudAlertSDK _sharedInstance;

    public Context mContext;
    /**
     * The collectors, made once: each send calls their getData() again.
     */
    public List<Function> mFunctions = new ArrayList<>();
    /**
     * Ids of the collectors that have not reported during the current collection; null between
     * collections. A collector that reports again (Bluetooth on each state change, or a sensor
     * shared by two collectors) only removes an id already gone.
     */
    public Set<String> mWaiting;
    /**
     * Sends run one after another on this thread. It has a Looper, which Network's retry needs.
     */
    public Handler mHandler;

    public String mSessionId;
    public long mSessionStartTime;

    /**
     * Reads the setting file (the asset FraudAlertSDK_Setting.json when settingFileName is null)
     * and reports to the listener before returning. A second call after a success reports
     * FRAUD_ALERT_SDK_ERROR_TYPE_DUPLICATION, whose message is the string resource
     * FRAUD_ALERT_DUPLICATION_ERROR.
     */
    public static synchronized void initializeWith(Context context, String settingFileName, SDKListener listener) {
        // Checked under the class lock, so concurrent first calls cannot both create an instance.
        if (_sharedInstance != null) {
            listener.onError(new FraudAlertSDKError(
                    FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_DUPLICATION,
                    context.getString(R.string.FRAUD_ALERT_DUPLICATION_ERROR)));
            return;
        }
        try {
            // Settings are loaded before the instance exists, because nextSessionId and send read
            // their timeouts from SettingManager.
            SettingManager.initialize(context, settingFileName);
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, "initializeWith() : " + e.toString());
            listener.onError(new FraudAlertSDKError(
                    FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_INVALID_SETTING_FILE,
                    "Setting file is invalid. " + e.toString()));
            return;
        }
        // The application context is kept so the collectors do not hold on to the caller's
        // activity.
        _sharedInstance = new FraudAlertSDK(context.getApplicationContext());
        listener.onSuccess();
    }

    /**
     * Queues one collection and upload; the listener hears the upload's result, on the SDK's
     * worker thread. The session id is chosen now: a new one when forceInitialize is set, when
     * there is none yet, or when the current one is older than sessionTimeout (ms). With
     * forceInitialize the values of earlier collections are also dropped.
     */
    public static void sendData(boolean forceInitialize, SDKListener listener) {
        // The not-initialized error is reported synchronously on the caller's thread, unlike the
        // upload result.
        FraudAlertSDK sdk = _sharedInstance;
        if (sdk == null) {
            listener.onError(new FraudAlertSDKError(
                    FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_NOT_INITIALIZED,
                    "FraudAlertSDK is not initialized"));
            return;
        }
        // Chosen here rather than on the worker, so getSessionId returns the new id as soon as
        // sendData returns, even while earlier sends are still queued.
        String sessionId = sdk.nextSessionId(forceInitialize);
        // Queued behind any earlier send, so collections run one at a time.
        sdk.mHandler.post(new SendTask(new SendRequest(listener, forceInitialize, sessionId)));
    }

    /**
     * The session id of the last sendData, which the bank's server matches with the profile;
     * "" before any.
     */
    public static String getSessionId() {
        FraudAlertSDK sdk = _sharedInstance;
        if (sdk == null) {
            return "";
        }
        // Synchronized on the same monitor that nextSessionId writes under.
        synchronized (sdk) {
            return sdk.mSessionId != null ? sdk.mSessionId : "";
        }
    }

    public FraudAlertSDK(Context context) {
        mContext = context;
        // Each collector receives this object as its OnGetDataListener and reports back through
        // onGetData or onError.
        mFunctions.add(new Phone(context, this));
        mFunctions.add(new Bluetooth(context, this));
        mFunctions.add(new Location(context, this));
        mFunctions.add(new PasswordLock(context, this));
        mFunctions.add(new Accelerometer(context, this));
        mFunctions.add(new Camera(context, this));
        mFunctions.add(new SystemStorage(context, this));
        mFunctions.add(new Wifi(context, this));
        mFunctions.add(new Barometer(context, this));
        mFunctions.add(new Temperature(context, this));
        mFunctions.add(new Humidity(context, this));
        mFunctions.add(new DeviceOrientation(context, this));
        mFunctions.add(new Compass(context, this));

        // Started here, so every send posted to mHandler runs on this one thread.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * Example with sessionTimeout 1800000 and an id started at t=0: a call at t=1800000 keeps the
     * id because the difference is not greater, while a call at t=1800001 makes a new one.
     */
    public synchronized String nextSessionId(boolean forceInitialize) {
        long now = System.currentTimeMillis();
        if (forceInitialize || mSessionId == null
                || now - mSessionStartTime > SettingManager.sharedInstance().getSessionTimeout()) {
            mSessionId = UUID.randomUUID().toString();
            mSessionStartTime = now;
        }
        return mSessionId;
    }

    /**
     * Run by SendTask on the worker thread: collects for at most dataCollectionTimeout seconds,
     * then posts whatever the profile holds.
     */
    public void send(SDKListener listener, boolean forceInitialize, String sessionId) {
        // The clear comes before the session id is set, so the id lands on the entity obtained
        // after the clear.
        if (forceInitialize) {
            UserEnvEntityManager.clear();
        }
        UserEnvEntityManager.getUserEnvEntityInstance().setSessionId(sessionId);

        synchronized (this) {
            // Filled before any getData call, so a collector that reports at once still finds its
            // id to remove.
            mWaiting = new HashSet<>();
            for (Function function : mFunctions) {
                mWaiting.add(function.mFunctionId);
            }
        }
        for (Function function : mFunctions) {
            // Called without holding the monitor, so a collector can report through onGetData
            // while the calls are still being made.
            function.getData();
        }
        // Example: a dataCollectionTimeout of 2.5 gives a limit 2500 ms from now. The cast drops
        // any fraction of a millisecond.
        long limit = System.currentTimeMillis()
                + (long) (SettingManager.sharedInstance().getDataCollectionTimeout() * 1000);
        synchronized (this) {
            long rest;
            // The remaining time is recomputed after each wake, so spurious wakeups and reports
            // that leave ids outstanding do not end the wait early. rest must stay positive,
            // because wait(0) would wait with no limit.
            while (!mWaiting.isEmpty() && (rest = limit - System.currentTimeMillis()) > 0) {
                try {
                    wait(rest);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, and the profile is sent as it stands.
                    break;
                }
            }
            LogUtil.d(TAG, "not collected : " + mWaiting);
            // Set to null so that reports arriving after the deadline are ignored by onGetData.
            mWaiting = null;
        }

        // Runs on the worker thread, which is where the listener hears the upload's result.
        Network.sendData(UserEnvEntityManager.getUserEnvEntityInstance(), listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onGetData(String functionId) {
        LogUtil.d(TAG, "onGetData : " + functionId);
        // notifyAll fires only when the last outstanding id is removed. Duplicate reports and
        // reports arriving after the deadline change nothing.
        if (mWaiting != null && mWaiting.remove(functionId) && mWaiting.isEmpty()) {
            notifyAll();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(String functionId, String message) {
        LogUtil.e(TAG, "onError : " + functionId + " : " + message);
        // A failed collector counts as reported, so it does not hold the collection until the
        // timeout.
        onGetData(functionId);
    }
}

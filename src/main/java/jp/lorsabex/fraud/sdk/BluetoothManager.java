/*
 * Passes Bluetooth adapter on/off broadcasts and connection-state broadcasts to one listener, and
 * answers whether a headset or an A2DP device is connected. A single lazily created instance holds
 * the current listener and one receiver registered on the application context. The receiver reads
 * the listener afresh at each broadcast, so replacing the listener needs no new registration.
 */
package jp.lorsabex.fraud.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Bluetooth adapter's on/off state and its connections to other devices.
 */
public class BluetoothManager {
    public static final String TAG = "BluetoothManager";

    public static BluetoothManager _sharedInstance;

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized BluetoothManager sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new BluetoothManager();
        }
        return _sharedInstance;
    }

    /**
     * 状態変化イベントリスナー
     */
    public interface OnListener {
        /**
         * @param action ACTION_STATE_CHANGED (state: STATE_ON, STATE_OFF, ...) or
         *               ACTION_CONNECTION_STATE_CHANGED (state: STATE_CONNECTED, ...)
         */
        void onReceive(String action, int state);
    }

    public OnListener mListener;
    public BroadcastReceiver mReceiver;

    /**
     * The receiver is registered once, on the application context; later calls only replace the
     * listener.
     */
    public synchronized void startMonitoring(Context context, OnListener listener) {
        mListener = listener;
        // Later calls return here after swapping the listener, so the receiver is registered at
        // most once.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.d(TAG, "onReceive : " + action);
                // Read into a local once, so a concurrent startMonitoring cannot switch the
                // listener between the null check and the call.
                OnListener onListener = mListener;
                if (action == null || onListener == null) {
                    return;
                }
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A broadcast without the extra reaches the listener as
                    // BluetoothAdapter.ERROR.
                    onListener.onReceive(action, intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                    onListener.onReceive(action, intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Registered on the application context so that the receiver is not tied to the lifetime
        // of a passed-in activity.
        context.getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * True when a headset or an audio device is connected. False with no adapter.
     */
    @SuppressLint("MissingPermission")
    public boolean isConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Either profile being connected is enough. Both calls query the adapter for its current
        // state, so the answer is not cached.
        return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
    }
}

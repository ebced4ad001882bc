/*
 * Records Bluetooth on/off state and connection state in the shared user-environment entity, and
 * notifies the OnGetDataListener whenever either is written. getData first starts BluetoothManager
 * monitoring with a callback that maps state-change broadcasts onto the entity. If the BLUETOOTH
 * permission is held, it then takes an immediate snapshot; otherwise it clears both values through
 * setDefault. mResult keeps whether the permission was held, for getResult.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.BluetoothManager;
import jp.lorsabex.fraud.sdk.PermissionManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Bluetoothクラス
 * <p>
 * Bluetoothの状態を取得しstatusをvalueへ
 */
public class Bluetooth extends Function {
    public static final String FUNCTION_ID = "Bluetooth";

    public Context mContext;
    public OnGetDataListener mListener;

    /**
     * True only when the last getData found the BLUETOOTH permission; false before any call.
     */
    public boolean mResult;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Bluetooth(@NonNull Context context,
                     @NonNull OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("MissingPermission")
    public void getData() {
        // Runs for each broadcast BluetoothManager delivers, possibly long after getData returns,
        // and overwrites the values from the snapshot below.
        BluetoothManager.OnListener onListener = new BluetoothManager.OnListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onReceive(@NonNull String action, int state) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // States not listed here, such as turning on or off, fall through without
                    // recording or notifying.
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            UserEnvEntityManager.getUserEnvEntityInstance().setBluetoothEnable(true);
                            mListener.onGetData(FUNCTION_ID);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            UserEnvEntityManager.getUserEnvEntityInstance().setBluetoothEnable(false);
                            mListener.onGetData(FUNCTION_ID);
                            break;
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                    // Transitional connecting and disconnecting states are ignored; only settled
                    // states are stored and reported.
                    switch (state) {
                        case BluetoothAdapter.STATE_CONNECTING:
                            break;
                        case BluetoothAdapter.STATE_CONNECTED:
                            UserEnvEntityManager.getUserEnvEntityInstance().setBluetoothConnection(true);
                            mListener.onGetData(FUNCTION_ID);
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTING:
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            UserEnvEntityManager.getUserEnvEntityInstance().setBluetoothConnection(false);
                            mListener.onGetData(FUNCTION_ID);
                            break;
                    }
                }
            }
        };
        // Monitoring starts before the permission check, so the callback is registered even when
        // setDefault runs below.
        BluetoothManager.sharedInstance().startMonitoring(mContext, onListener);

        boolean isGranted = false;

        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        if (PermissionManager.isPermitted(mContext, Manifest.permission.BLUETOOTH)) {
            // パーミッションが付与されている場合のみ取得

            isGranted = true;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Boolean enabled;
            // A null adapter, meaning no Bluetooth on the device, is recorded as disabled rather
            // than as null.
            if (bluetoothAdapter == null) {
                enabled = false;
            } else {
                enabled = bluetoothAdapter.isEnabled();
            }
            userEnvEntity.setBluetoothEnable(enabled);
            // Connection state comes from BluetoothManager's own tracking, not from the adapter.
            userEnvEntity.setBluetoothConnection(BluetoothManager.sharedInstance().isConnected());
            mListener.onGetData(FUNCTION_ID);
        } else {
            // パーミッションを持っていない場合、データ初期化
            setDefault();
        }

        mResult = isGranted;
    }

    public boolean getResult() {
        return mResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        // Null marks both values as not collected, as distinct from false.
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        userEnvEntity.setBluetoothEnable(null);
        userEnvEntity.setBluetoothConnection(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

/*
 * Reads the air pressure sensor through the shared SensorManager and writes each reading into the
 * shared UserEnvEntity, then reports FUNCTION_ID to the caller's OnGetDataListener after every
 * write. getData either installs a listener and adds the sensor, or, when the device has no
 * pressure sensor, falls back to setDefault. setDefault stores null and still reports, so a caller
 * waiting for every function hears from this one either way.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.hardware.Sensor;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Barometerクラス
 * <p>
 * 気圧 (hPa)を取得しstatusをvalueへ
 */
public class Barometer extends Function {
    public static final String FUNCTION_ID = "Barometer";

    public OnGetDataListener mListener;
    public Context mContext;

    /**
     * センサ値取得イベントリスナー
     */
    public interface BarometerListener {
        void onGetData(float pressure);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Barometer(@NonNull Context context,
                     @NonNull OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getData() {
        SensorManager sensorManager = SensorManager.sharedInstance(mContext);
        if (!sensorManager.hasSensor(Sensor.TYPE_PRESSURE)) {
            // センサを持っていない場合、データ初期化
            setDefault();
            return;
        }

        sensorManager.setListener(new BarometerListener() {
            @Override
            public void onGetData(float pressure) {
                // The entity is fetched again on each reading, so a reading that arrives after
                // UserEnvEntityManager.clear() goes into the new profile.
                UserEnvEntityManager.getUserEnvEntityInstance().setPressure(pressure);
                mListener.onGetData(FUNCTION_ID);
            }
        });
        sensorManager.addSensor(Sensor.TYPE_PRESSURE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        UserEnvEntityManager.getUserEnvEntityInstance().setPressure(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

/*
 * Collects the ambient temperature as an int through the shared SensorManager: getData installs a
 * TemperatureListener and adds the ambient temperature sensor, and each reading is stored in the
 * shared UserEnvEntity before FUNCTION_ID is reported. A device without that sensor takes the
 * setDefault path, which stores null and reports immediately. Callers get a report in both cases,
 * and a later reading simply overwrites the earlier value.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.hardware.Sensor;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Temperatureクラス
 * <p>
 * 気温 (℃)を取得しstatusをvalueへ
 */
public class Temperature extends Function {
    public static final String FUNCTION_ID = "Temperature";

    public OnGetDataListener mListener;
    public Context mContext;

    /**
     * センサ値取得イベントリスナー
     */
    public interface TemperatureListener {
        void onGetData(int temperature);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Temperature(@NonNull Context context,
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
        if (!sensorManager.hasSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)) {
            // センサを持っていない場合、データ初期化
            setDefault();
            return;
        }

        sensorManager.setListener(new TemperatureListener() {
            @Override
            public void onGetData(int temperature) {
                UserEnvEntityManager.getUserEnvEntityInstance().setTemperature(temperature);
                mListener.onGetData(FUNCTION_ID);
            }
        });
        sensorManager.addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        // Null keeps a missing sensor apart from a real reading of 0 degrees; setTemperature
        // therefore takes a boxed value.
        UserEnvEntityManager.getUserEnvEntityInstance().setTemperature(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

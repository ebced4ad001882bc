/*
 * Collects relative humidity as an int from the shared SensorManager: getData registers a
 * HumidityListener and adds the humidity sensor, and every reading is written to the shared
 * UserEnvEntity and followed by a report of FUNCTION_ID. When the device has no humidity sensor,
 * setDefault writes null and reports right away, so the absence shows up as a stored null rather
 * than as an error.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.hardware.Sensor;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Humidityクラス
 * <p>
 * 湿度 (%の100倍)を取得しstatusをvalueへ
 */
public class Humidity extends Function {
    public static final String FUNCTION_ID = "Humidity";

    public OnGetDataListener mListener;
    public Context mContext;

    /**
     * センサ値取得イベントリスナー
     */
    public interface HumidityListener {
        void onGetData(int humidity);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Humidity(@NonNull Context context,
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
        if (!sensorManager.hasSensor(Sensor.TYPE_RELATIVE_HUMIDITY)) {
            // センサを持っていない場合、データ初期化
            setDefault();
            return;
        }

        sensorManager.setListener(new HumidityListener() {
            @Override
            public void onGetData(int humidity) {
                UserEnvEntityManager.getUserEnvEntityInstance().setHumidity(humidity);
                mListener.onGetData(FUNCTION_ID);
            }
        });
        sensorManager.addSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        // Null, not zero, marks a missing sensor, because zero is a possible reading; this
        // requires setHumidity to take a boxed Integer.
        UserEnvEntityManager.getUserEnvEntityInstance().setHumidity(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

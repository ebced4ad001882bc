/*
 * Collects the compass heading: getData checks that both the accelerometer and the magnetic field
 * sensor exist, installs a CompassListener on the shared SensorManager and adds both sensors. Each
 * azimuth that comes back is stored in the shared UserEnvEntity before FUNCTION_ID is reported. If
 * either sensor is missing, setDefault stores null and reports at once, so the caller gets a
 * report in both cases and never an onError from this class.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.hardware.Sensor;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Compassクラス
 * <p>
 * 方位角 (0〜360度)を取得しstatusをvalueへ
 */
public class Compass extends Function {
    public static final String FUNCTION_ID = "Compass";

    public OnGetDataListener mListener;
    public Context mContext;

    /**
     * センサ値取得イベントリスナー
     */
    public interface CompassListener {
        void onGetData(float azimuth);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Compass(@NonNull Context context,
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
        // The azimuth needs both vectors, so both sensors must exist; SensorManager computes it
        // once it holds one reading of each.
        if (!sensorManager.hasSensor(Sensor.TYPE_ACCELEROMETER)
                || !sensorManager.hasSensor(Sensor.TYPE_MAGNETIC_FIELD)) {
            // センサを持っていない場合、データ初期化
            setDefault();
            return;
        }

        sensorManager.setListener(new CompassListener() {
            @Override
            public void onGetData(float azimuth) {
                // Each new azimuth overwrites the last one and reports again, so the caller may
                // hear FUNCTION_ID many times.
                UserEnvEntityManager.getUserEnvEntityInstance().setAzimuth(azimuth);
                mListener.onGetData(FUNCTION_ID);
            }
        });
        sensorManager.addSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        UserEnvEntityManager.getUserEnvEntityInstance().setAzimuth(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

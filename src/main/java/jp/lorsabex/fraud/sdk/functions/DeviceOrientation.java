/*
 * Collects gyroscope values as pitch, roll and yaw. getData installs a listener on the shared
 * SensorManager and adds the gyroscope, and each callback writes all three values into the shared
 * UserEnvEntity before reporting FUNCTION_ID. Without a gyroscope, setDefault nulls the three
 * fields and reports at once, so the caller always gets at least one report.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.hardware.Sensor;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * DeviceOrientationクラス
 * <p>
 * 端末の回転 (ジャイロスコープ、rad/s)を取得しstatusをvalueへ
 */
public class DeviceOrientation extends Function {
    public static final String FUNCTION_ID = "DeviceOrientation";

    public OnGetDataListener mListener;
    public Context mContext;

    /**
     * センサ値取得イベントリスナー
     */
    public interface DeviceOrientationListener {
        void onGetData(float pitch, float roll, float yaw);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public DeviceOrientation(@NonNull Context context,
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
        if (!sensorManager.hasSensor(Sensor.TYPE_GYROSCOPE)) {
            // センサを持っていない場合、データ初期化
            setDefault();
            return;
        }

        sensorManager.setListener(new DeviceOrientationListener() {
            @Override
            public void onGetData(float pitch, float roll, float yaw) {
                // The entity is fetched once per callback, so all three values of one reading land
                // in the same profile even if clear() runs between callbacks.
                UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
                userEnvEntity.setPitch(pitch);
                userEnvEntity.setRoll(roll);
                userEnvEntity.setYaw(yaw);
                mListener.onGetData(FUNCTION_ID);
            }
        });
        sensorManager.addSensor(Sensor.TYPE_GYROSCOPE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        // All three go to null together, which requires setters that take boxed values.
        userEnvEntity.setPitch(null);
        userEnvEntity.setRoll(null);
        userEnvEntity.setYaw(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

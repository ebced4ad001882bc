/*
 * Samples the gyroscope twice, a short pause apart, and records in the shared user-environment
 * entity whether the summed absolute readings changed by more than a threshold. getData registers
 * a listener with the shared SensorManager. The first callback stores total A, sleeps, then calls
 * getData again to register for the second sample. The second callback stores total B, compares
 * the two, reports through the OnGetDataListener and resets both totals so a later run starts
 * over. Without the sensor feature, false is recorded and reported at once.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.LogUtil;
import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.SettingManager;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Accelerometerクラス
 * <p>
 * 加速度を取得しstatusをvalueへ
 */
public class Accelerometer extends Function {
    public static final String FUNCTION_ID = "Accelerometer";
    /**
     * Movement threshold on the change in summed absolute values; for example, totals 0.50 and
     * 0.52 differ by 0.02 and count as not moved.
     */
    public static final float THRESHOLD_VALUE = 0.03f;
    /**
     * Starting pause in seconds between the two samples, halved until it fits inside the
     * data-collection timeout.
     */
    public static final float DEFAULT_INTERVAL = 0.5f;
    /**
     * Totals A and B also act as the sampling state: zero means not yet sampled. A first reading
     * whose three values are all exactly zero leaves A at zero, so the next callback is again
     * treated as a first sample.
     */
    public float mTotalA = 0;
    public float mTotalB = 0;

    public OnGetDataListener mListener;
    public Context mContext = null;

    /**
     * センサ値取得イベントリスナー
     */
    public interface AccelerometerListener {
        void onGetData(float pitch, float roll, float yaw);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Accelerometer(@NonNull Context context,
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
        PackageManager packageManager = mContext.getPackageManager();

        // The samples come from the gyroscope (addSensor below), so that is the sensor required.
        boolean hasSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);

        if (!hasSensor) {
            // センサを持っていない場合
            LogUtil.d(FUNCTION_ID, "hasSystemFeature is false");
            // Stores false (no sensor), which differs from the null written by setDefault (not
            // collected).
            UserEnvEntityManager.getUserEnvEntityInstance().setAccelerometer(false);
            mListener.onGetData(FUNCTION_ID);
        } else {
            // センサを持っている場合取得
            AccelerometerListener listener = new AccelerometerListener() {
                @Override
                public void onGetData(float pitch, float roll, float yaw) {
                    // Decides which of the two samples this callback carries by checking which
                    // total is still zero.
                    if (mTotalA == 0) {
                        LogUtil.d(FUNCTION_ID, "pitchA : " + pitch);
                        LogUtil.d(FUNCTION_ID, "rollA : " + roll);
                        LogUtil.d(FUNCTION_ID, "yawA : " + yaw);

                        mTotalA = Math.abs(pitch) + Math.abs(roll) + Math.abs(yaw);
                        LogUtil.d(FUNCTION_ID, "TotalA : " + mTotalA);
                        float interval = DEFAULT_INTERVAL;
                        float timeout = (float) SettingManager.sharedInstance().getDataCollectionTimeout();
                        LogUtil.d(FUNCTION_ID, "timeout : " + timeout);

                        // Halves the pause until it no longer exceeds the timeout. With a 0.2 s
                        // timeout the pause goes 0.5 → 0.25 → 0.125, giving a 125 ms sleep. Any
                        // timeout of 0.5 s or more keeps 0.5.
                        while (timeout < interval) {
                            interval = interval / 2;
                        }
                        LogUtil.d(FUNCTION_ID, "interval : " + interval);
                        final long intervalTimeByMs = (long) (interval * 1000);

                        try {
                            // Blocks whichever thread delivered this callback. An interruption is
                            // only logged, and the second sample is still requested.
                            Thread.sleep(intervalTimeByMs);
                        } catch (InterruptedException e) {
                            LogUtil.e(FUNCTION_ID, "interval error : " + e.toString());
                        }
                        // Registers the listener again; because mTotalA is now non-zero, the next
                        // callback takes the second branch.
                        getData();
                    } else if (mTotalB == 0) {
                        LogUtil.d(FUNCTION_ID, "pitchB : " + pitch);
                        LogUtil.d(FUNCTION_ID, "rollB : " + roll);
                        LogUtil.d(FUNCTION_ID, "yawB : " + yaw);

                        mTotalB = Math.abs(pitch) + Math.abs(roll) + Math.abs(yaw);
                        LogUtil.d(FUNCTION_ID, "TotalB : " + mTotalB);
                        float incrementalTotal = Math.abs(mTotalB - mTotalA);
                        LogUtil.d(FUNCTION_ID, "incrementalTotal : " + incrementalTotal);

                        // A strict comparison, so a change exactly equal to the threshold counts
                        // as not moved.
                        boolean moved = incrementalTotal > THRESHOLD_VALUE;
                        UserEnvEntityManager.getUserEnvEntityInstance().setAccelerometer(moved);
                        mListener.onGetData(FUNCTION_ID);

                        // Clearing both totals lets a later getData take a fresh pair of samples
                        // instead of reusing old ones.
                        mTotalA = 0;
                        mTotalB = 0;
                    }
                }
            };

            SensorManager sensorManager = SensorManager.sharedInstance(mContext);
            sensorManager.setListener(listener);
            // Listener must be set before the sensor is added so the first reading reaches it.
            sensorManager.addSensor(android.hardware.Sensor.TYPE_GYROSCOPE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        // Null marks the value as not collected, unlike the false stored when the sensor is
        // absent.
        UserEnvEntityManager.getUserEnvEntityInstance().setAccelerometer(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

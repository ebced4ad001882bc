/*
 * Collects one-off readings from device sensors and passes them, converted, to per-type callbacks.
 * addSensor registers this object for the first sensor of a type; onSensorChanged takes an event
 * from it, unregisters that sensor and dispatches the values by sensor type. Accelerometer and
 * magnetic-field readings are kept and, once both exist, combined into a compass heading. One
 * shared instance serves the SDK, and callbacks should be set with setListener before the matching
 * sensors are added.
 */
package jp.lorsabex.fraud.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.List;

import jp.lorsabex.fraud.sdk.functions.Accelerometer;
import jp.lorsabex.fraud.sdk.functions.Barometer;
import jp.lorsabex.fraud.sdk.functions.Compass;
import jp.lorsabex.fraud.sdk.functions.DeviceOrientation;
import jp.lorsabex.fraud.sdk.functions.Humidity;
import jp.lorsabex.fraud.sdk.functions.Temperature;

public class SensorManager implements SensorEventListener {
    public static SensorManager _sharedInstance;

    /**
     * Lazily creates the single instance; the context is used only on the first call and ignored
     * afterwards.
     */
    public static SensorManager sharedInstance(Context context) {
        if (_sharedInstance == null) {
            _sharedInstance = new SensorManager(context);
        }
        return _sharedInstance;
    }

    public static final String TAG = "SensorManager";
    /**
     * System sensor service; when it is null, addSensor does nothing.
     */
    public android.hardware.SensorManager mManager;
    public Barometer.BarometerListener mBarometerListener;
    public Temperature.TemperatureListener mTemperatureListener;
    public Humidity.HumidityListener mHumidityListener;
    public DeviceOrientation.DeviceOrientationListener mDeviceOrientationListener;
    public Compass.CompassListener mCompassListener;
    public Accelerometer.AccelerometerListener mAccelerometerListener;

    public static final int MATRIX_SIZE = 16;
    public float[] inR = new float[MATRIX_SIZE];
    public float[] outR = new float[MATRIX_SIZE];
    public float[] I = new float[MATRIX_SIZE];

    /**
     * Last accelerometer and magnetic-field values, copied from the event; they are never cleared,
     * so once both are set every later event of any type recomputes the heading.
     */
    public float[] mAccelerometer;
    public float[] mMagneticField;

    public SensorManager(Context context) {
        mManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Whether a sensor of the type exists: addSensor registers nothing for a missing one, and no
     * reading would ever come.
     */
    public boolean hasSensor(int type) {
        return mManager != null && !mManager.getSensorList(type).isEmpty();
    }

    /**
     * Only the first sensor listed for the type is used, at the fastest delivery rate;
     * synchronized with onSensorChanged so registration and event handling share one lock.
     */
    public synchronized void addSensor(int type) {
        if (mManager == null) return;
        List<Sensor> sensors = mManager.getSensorList(type);
        if (!sensors.isEmpty()) {
            Sensor sensor = sensors.get(0);
            LogUtil.d(TAG, "listener added : " + sensor.getType() + " : " + sensor.getName());
            mManager.registerListener(this, sensor, android.hardware.SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        LogUtil.d(TAG, "Sensor Changed");
        if(event == null) {
            LogUtil.d(TAG, "event is null.");
            return;
        }
        if(event.sensor == null) {
            LogUtil.d(TAG, "event.sensor is null.");
            return;
        }
        if(event.values == null) {
            LogUtil.d(TAG, "event.values is null.");
            return;
        }


        // Unregistering on the first handled event turns each addSensor call into a single reading
        // rather than a stream.
        mManager.unregisterListener(this ,event.sensor);
        LogUtil.d(TAG, "Sensor Exsis : type=" + event.sensor.getType() );
        // Values are joined with underscores only for logging, e.g. 0.1_9.8_0.3.
        StringBuilder buf = new StringBuilder();
        for(float value : event.values) {
            if(!"".equals(buf.toString())) {
                buf.append("_");
            }
            buf.append(value);
        }
        LogUtil.d(TAG, "Sensor Exsis : values=" + buf);



        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                mAccelerometer = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticField = event.values.clone();
                break;

            case Sensor.TYPE_GYROSCOPE :
                // Gyroscope values go to both the device-orientation and the accelerometer
                // callbacks as the same three axes.
                if (mDeviceOrientationListener != null) {
                    mDeviceOrientationListener.onGetData(event.values[0], event.values[1], event.values[2]);
                }
                if (mAccelerometerListener != null) {
                    mAccelerometerListener.onGetData(event.values[0], event.values[1], event.values[2]);
                }
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                if (mHumidityListener != null) { // %
                    // Humidity is scaled by 100 and truncated, e.g. 45.67 becomes 4567.
                    mHumidityListener.onGetData((int)( event.values[0] * 100));
                }
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                if (mTemperatureListener != null) { // °C
                    // Temperature is truncated toward zero, e.g. 23.9 becomes 23 and -0.5 becomes
                    // 0.
                    mTemperatureListener.onGetData((int)( event.values[0]));
                }
                break;
            case Sensor.TYPE_PRESSURE:
                if (mBarometerListener != null) { // ｈPa
                    // Pressure is passed on unconverted as a float.
                    mBarometerListener.onGetData(event.values[0]);
                }
                break;

            default:
                break;
        }

        if (mAccelerometer != null && mMagneticField != null) {
            android.hardware.SensorManager.getRotationMatrix(inR, I, mAccelerometer, mMagneticField);
            // 位置調整
            android.hardware.SensorManager.remapCoordinateSystem(
                    inR,
                    android.hardware.SensorManager.AXIS_X,
                    android.hardware.SensorManager.AXIS_Y,
                    outR
            );

            // 更新された回転行列を物体の向きに変換し、方位角を度数で出力
            float[] orientationR = new float[3];
            // getOrientation writes azimuth, pitch and roll in radians; only the azimuth is used.
            android.hardware.SensorManager.getOrientation(outR, orientationR);
            orientationR[0] = (float)((orientationR[0] * 180) / Math.PI);
            // Negative angles are shifted into 0 to 360, e.g. -pi/2 radians gives -90 and then
            // 270.
            orientationR[0] =(orientationR[0] < 0) ? orientationR[0] + 360 : orientationR[0];
            // mCompassListener is called without a null check, so it must be set before both the
            // accelerometer and the magnetic sensor are added.
            mCompassListener.onGetData(orientationR[0]);
        }
    }

    /**
     * Each setListener overload fills one slot; a later call replaces the earlier listener of the
     * same type.
     */
    public void setListener(DeviceOrientation.DeviceOrientationListener mDeviceOrientationListener) {
        this.mDeviceOrientationListener = mDeviceOrientationListener;
    }
    public void setListener(Accelerometer.AccelerometerListener mAccelerometerListener) {
        this.mAccelerometerListener = mAccelerometerListener;
    }
    public void setListener(Barometer.BarometerListener mBarometerListener) {
        this.mBarometerListener = mBarometerListener;
    }
    public void setListener(Temperature.TemperatureListener mTemperatureListener) {
        this.mTemperatureListener = mTemperatureListener;
    }
    public void setListener(Humidity.HumidityListener mHumidityListener) {
        this.mHumidityListener = mHumidityListener;
    }
    public void setListener(Compass.CompassListener mCompassListener) {
        this.mCompassListener = mCompassListener;
    }
}

/*
 * Exercises the fraud-alert SDK against the relay: the app initialises it through initFraudAlert,
 * its collectors fill UserEnvEntityManager from sensors, telephony, Bluetooth, cameras, storage,
 * network and location, sendData uploads that profile, and the session id is carried into LOGIN.
 * The SDK keeps singletons in static _sharedInstance fields, so newSdkProcess clears them before
 * each test and quits the old handler's looper. Outcomes arrive through Result's volatile fields
 * and are polled with waitWithClock, which also advances the main looper clock that the SDK's
 * collection and retry waits depend on.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.talvozo.android.passbook.activity.AppPassAuthenticationPrActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;
import jp.lorsabex.fraud.sdk.BluetoothManager;
import jp.lorsabex.fraud.sdk.FraudAlertSDK;
import jp.lorsabex.fraud.sdk.FraudAlertSDKError;
import jp.lorsabex.fraud.sdk.FraudAlertSDKErrorType;
import jp.lorsabex.fraud.sdk.Network;
import jp.lorsabex.fraud.sdk.SDKListener;
import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.SettingManager;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * The fraud-alert SDK as the app starts it, collects the device profile, uploads it to
 * the stand-in and hands its session id to LOGIN.
 */
public class FraudSdkTest extends AppTest {

    /** What one SDK call reported. */
    static class Result implements SDKListener {
        /**
         * volatile because the SDK may report from another thread while the test thread polls.
         */
        volatile boolean success;
        volatile FraudAlertSDKError error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError(FraudAlertSDKError e) {
            error = e;
        }

        /**
         * Either outcome ends a wait; a call that reports neither makes the waits time out.
         */
        boolean done() {
            return success || error != null;
        }
    }

    private ShadowSensorManager sensors;

    /** A new process has none of the SDK's statics; the app's permissions are granted. */
    @Before
    public void newSdkProcess() throws Exception {
        // The previous instance's handler has its own looper; quitting it stops that loop before
        // the instance is dropped.
        if (FraudAlertSDK._sharedInstance != null) {
            FraudAlertSDK._sharedInstance.mHandler.getLooper().quit();
        }
        // Every SDK singleton and the collected entity are reset as a new process would have them,
        // so one test's settings or data cannot leak into the next.
        FraudAlertSDK._sharedInstance = null;
        SettingManager._sharedInstance = null;
        SensorManager._sharedInstance = null;
        BluetoothManager._sharedInstance = null;
        UserEnvEntityManager.clear();
        // Grants every permission the manifest requests; tests that need a refusal deny it
        // afterwards.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The shadow of the system sensor manager, where tests add sensors and post events; it is
        // a different class from the SDK's own SensorManager.
        sensors = shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Like waitFor, but moves the clock on, which Network's retry waits with. */
    private static void waitWithClock(BooleanSupplier condition) {
        // A 15-second wall-clock limit; each pass moves the main looper's clock on 100 ms, runs
        // the tasks then due and sleeps 20 ms so other threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Initialises as the app does; a collector that never reports now makes the upload time out. */
    private void initWithLongCollection() throws Exception {
        app.initFraudAlert();
        // The setting map is changed in place after initialisation, so this value replaces the one
        // read from the settings file for later sendData calls.
        SettingManager.sharedInstance().getSetting().put("dataCollectionTimeout", 60);
    }

    /** Sends a collected profile and returns what the stand-in received. */
    private JSONObject upload() {
        Result result = new Result();
        FraudAlertSDK.sendData(false, result);
        waitWithClock(result::done);
        assertNull(result.error);
        // The relay keeps profiles by session id, so the SDK's current id finds this upload.
        JSONObject profile = relay.fraudProfile(FraudAlertSDK.getSessionId());
        assertNotNull(profile);
        return profile;
    }

    private Sensor sensor(int type) {
        // Adding the sensor to the shadow manager makes it visible to the SDK's sensor lookups.
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void post(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    @Test
    public void initialisationFirstAndDuplicateCountAsReady() {
        Result broken = new Result();
        // A settings file that does not exist is reported as INVALID_SETTING_FILE.
        FraudAlertSDK.initializeWith(app, "missing.json", broken);
        assertEquals(FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_INVALID_SETTING_FILE, broken.error.type);

        // Clearing the flag first makes the assertion prove that initFraudAlert set it.
        app.fraudAlertReady = false;
        app.initFraudAlert();
        assertTrue(app.fraudAlertReady);
        assertEquals("https://127.0.0.1:18443/fraud", SettingManager.sharedInstance().getApiEndPoint());

        Result again = new Result();
        // A second initialisation reports DUPLICATION, and initFraudAlert must still set
        // fraudAlertReady in that case.
        FraudAlertSDK.initializeWith(app, null, again);
        assertEquals(FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_DUPLICATION, again.error.type);
        app.fraudAlertReady = false;
        app.initFraudAlert();
        assertTrue(app.fraudAlertReady);
    }

    @Test
    public void everyCollectorReportsWithSensorsAndServicesPresent() throws Exception {
        // the accelerometer collector samples the gyroscope: only that feature is declared
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        // Every sensor is added before initialisation so the collectors find it when they look.
        Sensor pressure = sensor(Sensor.TYPE_PRESSURE);
        Sensor temperature = sensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humidity = sensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        Sensor gyroscope = sensor(Sensor.TYPE_GYROSCOPE);
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The same device id is expected both as imei and as meid in the profile.
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimSerialNumber("8981100000000000000");
        shadowOf(telephony).setSubscriberId("440100123456789");
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // An enabled adapter with a connected A2DP profile is what makes bluetoothConnection true.
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        // a lock screen is set, though the device is not locked now
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceLocked(false);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // One camera per lens facing; only back and front appear in the profile's list, so the
        // external one is left out.
        for (int facing : new int[] {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_EXTERNAL,
                CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(cameras).addCamera(String.valueOf(facing), characteristics);
        }
        // 1024 MB (512 free) inside, 2048 MB (1024 free) on the mounted external storage
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 524288, 262144, 262144);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // A connected Wi-Fi network as the active one gives wifiConnection true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        initWithLongCollection();

        Result result = new Result();
        FraudAlertSDK.sendData(false, result);
        // the compass registers last
        waitFor(() -> SensorManager._sharedInstance != null
                && sensors.hasListener(SensorManager._sharedInstance, magnetic));
        post(pressure, 1013.25f);
        // -0.5 is reported as temperature 0.
        post(temperature, -0.5f);
        // 45.5 is reported as humidity 4550, a hundredfold.
        post(humidity, 45.5f);
        post(gyroscope, 0.1f, 0.2f, 0.3f);
        // the accelerometer collector takes a second sample after its pause
        post(gyroscope, 0.2f, 0.3f, 0.4f);
        // lying flat, the top pointing west
        post(accelerometer, 0f, 0f, 9.81f);
        // Together with the flat accelerometer reading, this field gives the azimuth of 270
        // degrees checked below.
        post(magnetic, 22f, 0f, -40f);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        fix.setAltitude(40.5);
        // The location fix arrives last; latitude, longitude and altitude pass through unchanged.
        shadowOf(locations).simulateLocation(fix);
        waitWithClock(result::done);
        assertNull(result.error);

        JSONObject profile = relay.fraudProfile(FraudAlertSDK.getSessionId());
        assertEquals("356938035643809", profile.getString("imei"));
        assertEquals("356938035643809", profile.getString("meid"));
        assertEquals("8981100000000000000", profile.getString("iccid"));
        assertEquals("440100123456789", profile.getString("imsi"));
        assertTrue(profile.getBoolean("bluetoothEnable"));
        assertTrue(profile.getBoolean("bluetoothConnection"));
        assertEquals(35.6812, profile.getDouble("latitude"), 1e-9);
        assertEquals(139.7671, profile.getDouble("longitude"), 1e-9);
        assertEquals(40.5, profile.getDouble("altitude"), 1e-9);
        assertTrue(profile.getBoolean("passwordLock"));
        assertTrue(profile.getBoolean("accelerometer"));
        assertEquals("[\"back\",\"front\"]", profile.getJSONArray("camera").toString());
        assertEquals(3072, profile.getLong("storageTotal"));
        assertEquals(1536, profile.getLong("storageUsed"));
        assertTrue(profile.getBoolean("wifiEnable"));
        assertTrue(profile.getBoolean("wifiConnection"));
        assertEquals(1013.25, profile.getDouble("pressure"), 1e-3);
        assertEquals(0, profile.getInt("temperature"));
        assertEquals(4550, profile.getInt("humidity"));
        assertEquals(0.2, profile.getDouble("pitch"), 1e-6);
        assertEquals(0.3, profile.getDouble("roll"), 1e-6);
        assertEquals(0.4, profile.getDouble("yaw"), 1e-6);
        assertEquals(270, profile.getDouble("azimuth"), 0.01);

        // Bluetooth reports again on each change, also between collections
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_OFF));
        // The broadcast is delivered on the main looper, so it is idled before the entity is read.
        ShadowLooper.idleMainLooper();
        // The receiver updates the shared entity directly, without a new sendData.
        assertFalse(UserEnvEntityManager.getUserEnvEntityInstance().getBluetoothEnable());
    }

    @Test
    public void absentSensorsAndServicesReportTheirDefaults() throws Exception {
        // an accelerometer but no gyroscope, whose samples the collector takes
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        // With the gyroscope declared absent, accelerometer reports false although its own feature
        // is present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, false);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.CONNECTIVITY_SERVICE);
        // Unsupported Bluetooth reports false in both fields rather than null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // the app asks for no run-time permission: on the device these stay refused
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The telephony shadow checks READ_PHONE_STATE itself, so its flag is cleared as well as
        // the app permission.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        initWithLongCollection();

        JSONObject profile = upload();
        assertFalse(profile.getBoolean("bluetoothEnable"));
        assertFalse(profile.getBoolean("bluetoothConnection"));
        assertFalse(profile.getBoolean("accelerometer"));
        // No cameras were added, so the list is empty rather than null.
        assertEquals(0, profile.getJSONArray("camera").length());
        for (String key : new String[] {"imei", "meid", "iccid", "imsi", "latitude", "longitude", "altitude",
                "wifiEnable", "wifiConnection", "pressure", "temperature", "humidity", "pitch", "roll", "yaw",
                "azimuth"}) {
            // isNull also holds for a missing key, so this accepts either an explicit null or an
            // omitted field.
            assertTrue(key, profile.isNull(key));
        }
    }

    @Test
    public void uploadErrorThenRetriedTimeouts() throws Exception {
        app.initFraudAlert();
        // A 0.1-second collection window lets uploads go out quickly, since no collector is fed in
        // this test.
        SettingManager.sharedInstance().getSetting().put("dataCollectionTimeout", 0.1);

        // A single 500 is not retried: the call reports NETWORK_ERROR with a message starting with
        // the status code, and no profile is stored.
        relay.failNext("/fraud/mobile", 500, 1);
        Result failed = new Result();
        FraudAlertSDK.sendData(false, failed);
        waitWithClock(failed::done);
        assertEquals(FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_NETWORK_ERROR, failed.error.type);
        assertTrue(failed.error.getMessage().startsWith("500"));
        assertNull(relay.fraudProfile(FraudAlertSDK.getSessionId()));

        // Two 504 responses and then success: Network retries on 504, counting the attempts in
        // retryCount.
        relay.failNext("/fraud/mobile", 504, 2);
        upload();
        assertEquals(2, Network.retryCount);

        // 504 until networkTimeout has run out
        relay.failNext("/fraud/mobile", 504, 1000);
        // With 504 every time, retries go on until networkTimeout runs out; waitWithClock
        // advancing the clock is what lets that time pass.
        Result timedOut = new Result();
        FraudAlertSDK.sendData(false, timedOut);
        waitWithClock(timedOut::done);
        assertEquals(FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_NETWORK_TIMEOUT, timedOut.error.type);
    }

    @Test
    public void passcodeScreenUploadsAndLogsInWithTheSessionId() {
        // Seeds the database directly with one user and one account; AUTH_PATTERN is the SHA-256
        // of a fixed string followed by the passcode 1234.
        SQLiteDatabase db = new DatabaseHelper(app).openReadableDatabase();
        db.execSQL("DELETE FROM USER_INFO");
        db.execSQL("INSERT INTO USER_INFO (AUTH_FLG, AUTH_PATTERN, RANDOM_VALUE) VALUES ('1', ?, '0')",
                new String[] {HashUtil.hashString("e2a9c71d084bf35a6c19d0e7b842f5c3" + "1234", "SHA-256")});
        db.execSQL("INSERT INTO ACCOUNT_INFO (ACCOUNT_ID, NORMAL_BRANCH_NAME, NORMAL_ACCOUNT_NO, NORMAL_BALANCE,"
                + " FIXED_BALANCE) VALUES ('1', ?, ?, '0', '0')", new String[] {"本店営業部", "1234567"});
        db.close();
        // The tutorial is marked read so the splash goes straight on to the passcode screen.
        app.getSharedPreferences("init_info", 0).edit().putString("tutorial_read_flg", "true").commit();
        // The stored app id is also registered on the contract so that LOGIN accepts this device.
        app.getSharedPreferences("appli_info", 0).edit().putString("appli_id", "appli-fraud").commit();
        relay.contract("1000000001").appliIds.add("appli-fraud");
        app.initFraudAlert();
        // Cleared so the splash runs its start-up path.
        app.appStarted = false;

        open(SplashPrActivity.class, new Intent(app, SplashPrActivity.class));
        AppPassAuthenticationPrActivity passcode = open(AppPassAuthenticationPrActivity.class,
                nextScreen(AppPassAuthenticationPrActivity.class));
        // A session id already exists once the passcode screen is shown.
        String sessionId = FraudAlertSDK.getSessionId();
        assertFalse(sessionId.isEmpty());
        // The profile upload for that session completes before the passcode is typed.
        waitWithClock(() -> relay.fraudProfile(sessionId) != null);

        ((EditText) passcode.findViewById(R.id.pin_input_area)).setText("1234");
        // Typing the passcode sends LOGIN, which must carry the SDK's session id to the contract.
        waitFor(() -> !relay.contract("1000000001").fraudSessionId.isEmpty());
        assertEquals(sessionId, relay.contract("1000000001").fraudSessionId);
    }
}

/*
 * Obtains one location fix and writes latitude, longitude and altitude into the shared
 * user-environment entity. getData checks the location permissions through PermissionManager and
 * the run-time grant, and checks that the GPS or network provider is enabled; if any check fails
 * it stores nulls through setDefault. Otherwise it registers mLocationListener on the main looper.
 * The first onLocationChanged unregisters the listener, stores the fix and notifies the
 * OnGetDataListener, so the result arrives asynchronously. mResult records which of these paths
 * getData took.
 */
package jp.lorsabex.fraud.sdk.functions;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import jp.lorsabex.fraud.sdk.LogUtil;
import jp.lorsabex.fraud.sdk.PermissionManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Locationクラス
 * <p>
 * 位置情報を取得しstatusをvalueへ
 */
public class Location extends Function {

    public static final String FUNCTION_ID = "Location";

    public Context mContext;
    public OnGetDataListener mListener;
    /**
     * Fetched lazily in getData and then kept; the listener uses it to unregister, and getData
     * sets it before any request is made.
     */
    public LocationManager mLocationManager;

    /**
     * True when getData ended after setDefault, with the listener already notified; false when the
     * answer is pending on mLocationListener.
     */
    public boolean mResult;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Location(@NonNull Context context,
                    @NonNull OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    // Listener
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        @SuppressLint("MissingPermission")
        public void onLocationChanged(android.location.Location location) {
            LogUtil.d(TAG, "onLocationChanged() lat : " + location.getLatitude());
            LogUtil.d(TAG, "onLocationChanged() lon : " + location.getLongitude());
            LogUtil.d(TAG, "onLocationChanged() alt : " + location.getAltitude());

            // Unregisters on the first fix, so only one fix is stored and reported per request.
            mLocationManager.removeUpdates(this);

            UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
            userEnvEntity.setLatitude(location.getLatitude());
            userEnvEntity.setLongitude(location.getLongitude());
            userEnvEntity.setAltitude(location.getAltitude());
            mListener.onGetData(FUNCTION_ID);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.d(TAG, "Location Status Changed");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.d(TAG, "Provider Enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Asks the platform whether the permission is currently granted; getData pairs this with
     * PermissionManager.isPermitted for the same names.
     */
    private boolean isGranted(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("MissingPermission")
    public void getData() {
        // パーミッションが付与されていない場合はデータ初期化
        if (!PermissionManager.isPermitted(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !PermissionManager.isPermitted(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // どちらのパーミッションも付与されていない場合、データ初期化
            setDefault();
            mResult = true;
            return;
        }

        // From API 23, each location permission that PermissionManager reports must also be
        // granted at run time. If both are reported but only coarse is granted, the fine check
        // fails and defaults are stored, even though coarse alone would be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((!isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && PermissionManager.isPermitted(mContext, Manifest.permission.ACCESS_COARSE_LOCATION))
                    || (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                    && PermissionManager.isPermitted(mContext, Manifest.permission.ACCESS_FINE_LOCATION))) {
                // 実行時にどちらか許可されていない場合、データ初期化
                setDefault();
                mResult = true;
                return;
            }
        }

        LogUtil.d(TAG, "Location Update");

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // Gives up when there is no location service or when both GPS and network providers are
        // off.
        if (mLocationManager == null ||
                (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            setDefault();
            mResult = true;
            return;
        }

        // Drops any earlier registration so repeated getData calls do not stack the same listener.
        mLocationManager.removeUpdates(mLocationListener);
        String provider;
        // Network is preferred when both providers are enabled; GPS is used only when network is
        // off.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            provider = LocationManager.GPS_PROVIDER;
        }
        // Asks for updates at most every 1000 ms with no minimum distance, delivered on the main
        // looper so the caller's thread needs no Looper of its own.
        mLocationManager.requestLocationUpdates(provider, 1000L, 0.0f, mLocationListener, Looper.getMainLooper());
        mResult = false;
    }

    public boolean getResult() {
        return mResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        // Null for all three coordinates marks the location as not collected.
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        userEnvEntity.setLatitude(null);
        userEnvEntity.setLongitude(null);
        userEnvEntity.setAltitude(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

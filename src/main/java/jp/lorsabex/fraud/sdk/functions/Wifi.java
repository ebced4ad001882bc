/*
 * Records in the shared user-environment entity whether Wi-Fi is switched on and whether the
 * device is connected over Wi-Fi, and notifies the OnGetDataListener once per getData. It needs
 * the ACCESS_WIFI_STATE permission plus both the Wi-Fi and connectivity services; if any is
 * missing, setDefault stores nulls. mResult tells getResult whether real values were stored.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.PermissionManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Wifiクラス
 * <p>
 * wifiステータスを取得しstatusをvalueへ
 */
public class Wifi extends Function {

    public static final String FUNCTION_ID = "Wifi";

    public Context mContext;
    public OnGetDataListener mListener;

    /**
     * True only when getData stored real values; false after setDefault or before any call.
     */
    public boolean mResult;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Wifi(@NonNull Context context,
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
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

        if (PermissionManager.isPermitted(mContext, Manifest.permission.ACCESS_WIFI_STATE)) {
            // パーミッションが付与されている場合のみ取得

            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                setDefault();
                mResult = false;
                return;
            }
            boolean isEnabled = wifiManager.isWifiEnabled();

            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                setDefault();
                mResult = false;
                return;
            }
            boolean isConnected = false;
            // Below API 23 this asks about the Wi-Fi network directly; from API 23 it only looks
            // at the active network.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                isConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // When Wi-Fi is the active network, connected is stored as true and the method
                // returns early. Otherwise it falls through with isConnected still false, for
                // example when mobile data is the active network.
                if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    userEnvEntity.setWifiEnable(isEnabled);
                    userEnvEntity.setWifiConnection(true);
                    mListener.onGetData(FUNCTION_ID);
                    mResult = true;
                    return;
                }
            }
            // Reached below API 23, or from API 23 when Wi-Fi is not the active network.
            userEnvEntity.setWifiEnable(isEnabled);
            userEnvEntity.setWifiConnection(isConnected);
            mListener.onGetData(FUNCTION_ID);
            mResult = true;
        } else {
            // パーミッションを持っていない場合、データ初期化
            setDefault();
            mResult = false;
        }
    }

    public boolean getResult() {
        return mResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

        // Null for both values marks the Wi-Fi state as not collected, as distinct from false.
        userEnvEntity.setWifiEnable(null);
        userEnvEntity.setWifiConnection(null);
        mListener.onGetData(FUNCTION_ID);
    }

}

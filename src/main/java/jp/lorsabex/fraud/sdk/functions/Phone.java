/*
 * Reads device and SIM identifiers from TelephonyManager into the shared user-environment entity
 * when READ_PHONE_STATE is permitted, then notifies the OnGetDataListener once. Without the
 * permission, or when the platform refuses the calls with a SecurityException, all four values are
 * set to null by setDefault, which sends the notification instead.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.PermissionManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Phoneクラス
 * <p>
 * 電話のステータス情報を取得しstatusをvalueへ
 */
public class Phone extends Function {
    public static final String FUNCTION_ID = "Phone";

    public Context mContext;
    public OnGetDataListener mListener;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Phone(@NonNull Context context,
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

        if (PermissionManager.isPermitted(mContext, Manifest.permission.READ_PHONE_STATE)) {
            // パーミッションが付与されている場合のみ取得

            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // If any of the four calls throws, values already set are overwritten with null by
            // setDefault, so the entity never keeps a partial set.
            try {
                userEnvEntity.setIMEI(telephonyManager.getDeviceId());
                userEnvEntity.setMEID(telephonyManager.getDeviceId());
                userEnvEntity.setICCID(telephonyManager.getSimSerialNumber());
                userEnvEntity.setIMSI(telephonyManager.getSubscriberId());
            } catch (SecurityException e) {
                // From API 29 these ids are refused to ordinary apps, and on any level without the
                // run-time grant: データ初期化
                setDefault();
                // Returns because setDefault has already notified the listener; falling through
                // would notify twice.
                return;
            }
            // Notifies only after all four identifiers have been stored.
            mListener.onGetData(FUNCTION_ID);
        } else {
            // パーミッションを持っていない場合、データ初期化
            setDefault();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

        // All four identifiers are cleared together, matching the all-or-nothing rule in getData.
        userEnvEntity.setIMEI(null);
        userEnvEntity.setMEID(null);
        userEnvEntity.setICCID(null);
        userEnvEntity.setIMSI(null);
        mListener.onGetData(FUNCTION_ID);
    }

}

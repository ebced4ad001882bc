package jp.lorsabex.fraud.sdk.functions;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * PasswordLockクラス
 * <p>
 * パスワード施錠の情報を取得しstatusをvalueへ
 */
public class PasswordLock extends Function {

    public static final String FUNCTION_ID = "PasswordLock";

    public OnGetDataListener mListener;
    public Context mContext;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public PasswordLock(@NonNull Context context,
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
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        if (keyguardManager == null) {
            setDefault();
            return;
        }

        Boolean isCanLock;
        // The stored value means different things by API level. On API 22 and later it is whether
        // the device is locked now. Below that, it is whether a secure keyguard is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //API22以上
            isCanLock = keyguardManager.isDeviceLocked();
        } else {
            //API21以下
            isCanLock = keyguardManager.isKeyguardSecure();
        }

        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        userEnvEntity.setPasswordLock(isCanLock);
        mListener.onGetData(FUNCTION_ID);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        UserEnvEntityManager.getUserEnvEntityInstance().setPasswordLock(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

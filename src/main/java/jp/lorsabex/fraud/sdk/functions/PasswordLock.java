/*
 * Stores in the shared user-environment entity whether a secure lock screen is set, as read from
 * KeyguardManager, then notifies the OnGetDataListener; without the keyguard service it stores
 * null instead.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.app.KeyguardManager;
import android.content.Context;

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

        // A missing service gives null rather than false, so consumers can tell unknown apart from
        // no lock.
        if (keyguardManager == null) {
            setDefault();
            return;
        }

        // Whether a secure lock screen (PIN, pattern or password) is set, on every API level.
        boolean isSecure = keyguardManager.isKeyguardSecure();

        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        userEnvEntity.setPasswordLock(isSecure);
        mListener.onGetData(FUNCTION_ID);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        // Null marks the lock state as not collected.
        UserEnvEntityManager.getUserEnvEntityInstance().setPasswordLock(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

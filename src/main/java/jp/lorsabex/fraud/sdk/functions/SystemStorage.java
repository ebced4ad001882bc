/*
 * Totals the size and used space, in megabytes, of internal data storage plus any external storage
 * that SystemStorageManager reports. Both figures are stored in the shared user-environment entity
 * before the OnGetDataListener is notified. setDefault stores null for both instead.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;

import jp.lorsabex.fraud.sdk.SystemStorageManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * SystemStorageクラス
 * <p>
 * システムストレージを取得しstatusをvalueへ
 */
public class SystemStorage extends Function {

    public static final String FUNCTION_ID = "SystemStorage";

    public Context mContext;
    public OnGetDataListener mListener;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public SystemStorage(@NonNull Context context,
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
        File dataDir = Environment.getDataDirectory();
        String dataPath = dataDir.getPath();
        //内部ストレージ容量取得
        double total = SystemStorageManager.getTotalSize(dataPath) / 1024.0 / 1024.0;
        double availableSize = SystemStorageManager.getAvailableSize(dataPath) / 1024.0 / 1024.0;
        // 外部ストレージ容量取得
        File externalDir = SystemStorageManager.getExternalMemoryMountedPath(mContext);
        // When no external storage path is returned, only internal storage is counted.
        if (externalDir != null) {
            String extPath = externalDir.getAbsolutePath();
            total += SystemStorageManager.getTotalSize(extPath) / 1024.0 / 1024.0;
            availableSize += SystemStorageManager.getAvailableSize(extPath) / 1024.0 / 1024.0;
        }
        // 総容量 (MB)
        long totalSize = (long) total;
        // 使用容量 (MB)
        long usedSize = (long) (total - availableSize);

        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        userEnvEntity.setStorageTotal(totalSize);
        userEnvEntity.setStorageUsed(usedSize);
        mListener.onGetData(FUNCTION_ID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        // Null for both values marks storage as not collected.
        userEnvEntity.setStorageTotal(null);
        userEnvEntity.setStorageUsed(null);
        mListener.onGetData(FUNCTION_ID);
    }
}

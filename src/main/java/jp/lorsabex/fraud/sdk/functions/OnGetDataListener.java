package jp.lorsabex.fraud.sdk.functions;

/**
 * データ取得イベントリスナー
 */
public interface OnGetDataListener {

    /**
     * The function has stored its values. It may be called again when a value changes.
     *
     * @param functionId 機能ID
     */
    void onGetData(String functionId);

    /**
     * The function could not read its values.
     *
     * @param functionId 機能ID
     * @param message    エラー内容
     */
    void onError(String functionId, String message);
}

package app.net.task;

import java.util.Map;

/**
 * 中継サーバー通信の結果を受け取るリスナー。どの通知もメインスレッドで呼ばれる。
 */
public interface ResponseListener {

    /** 取引が成功した */
    void onSuccess(Map<String, Object> result);

    /** サーバーが業務エラーを返した */
    void onError(String errorCode, String errorMessage);

    /** 中継サーバーのメッセージ、または解釈できない応答 */
    void onMessage(String message);

    /** 成功以外の HTTP ステータス */
    void onHttpError(int statusCode);

    /** 通信の失敗（タイムアウトは InterruptedIOException） */
    void onFailure(Throwable error);
}

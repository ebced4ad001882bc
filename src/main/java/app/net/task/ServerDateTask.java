/*
 * Fetches a relay resource by GET, the HttpURLConnection default, since no method or body is set.
 * It records the response's Date header as the app's last active date and then reports through the
 * inherited delivery.
 */
package app.net.task;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Date;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;

/**
 * 中継サーバーのリソース（version, usepolicy）を取得する。応答の扱いは中継取引と同じ。
 * 応答の Date ヘッダをサーバー日付としてアプリに保持してから、リスナーへ渡す。
 */
public class ServerDateTask extends PostRequestTask {

    /** リソース名 */
    public final String resourceName;

    private long serverDate;

    /**
     * コンストラクタ
     */
    public ServerDateTask(Context context, ResponseListener listener, String resourceName) {
        // uri and params stay null because doInBackground here builds its own URI and never reads
        // them.
        super(context, listener, null, null);
        this.resourceName = resourceName;
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            HttpURLConnection connection = open(new URI(ExtendedApplication.instance.resourceUrl + resourceName));
            serverDate = connection.getDate();
            read(connection);
        } catch (Throwable e) {
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (error == null) {
            // getDate gives 0 when the header is absent, so the device clock is used; the date is
            // stored even for a non-200 status, before the listener runs.
            ExtendedApplication.instance.lastActiveDate = new Date(serverDate != 0 ? serverDate : System.currentTimeMillis());
        }
        super.onPostExecute(result);
    }
}

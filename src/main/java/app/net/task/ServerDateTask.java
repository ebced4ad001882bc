package app.net.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Date;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;

/**
 * 中継サーバーのリソース（version, usepolicy）を取得する。
 * 応答の Date ヘッダをサーバー日付としてアプリに保持してから、リスナーへ渡す。
 */
public class ServerDateTask extends AsyncTask<Void, Void, Void> {

    /** コンテキスト */
    public final Context context;
    /** 結果を受け取るリスナー */
    public final ResponseListener listener;
    /** リソース名 */
    public final String resourceName;
    /** 通信中にプログレスを表示するか */
    public boolean showIndicator = true;
    /** プログレス */
    public ProgressDialog progressDialog;

    private final PostRequestTask response;
    private long serverDate;

    /**
     * コンストラクタ
     */
    public ServerDateTask(Context context, ResponseListener listener, String resourceName) {
        this.context = context;
        this.listener = listener;
        this.resourceName = resourceName;
        // The result fields and the envelope rules are those of a relay request.
        this.response = new PostRequestTask(context, listener, null, null);
    }

    @Override
    protected void onPreExecute() {
        if (showIndicator) {
            progressDialog = ProgressDialog.show(context, null, null, true, false);
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            HttpURLConnection connection = PostRequestTask.open(
                    new URI(ExtendedApplication.instance.apiKey + resourceName));
            serverDate = connection.getDate();
            response.read(connection);
        } catch (Throwable e) {
            response.error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (response.error == null) {
            ExtendedApplication.instance.lastActiveDate = new Date(serverDate != 0 ? serverDate : System.currentTimeMillis());
        }
        PostRequestTask.deliver(listener, response.statusCode, response.body, response.error);
    }
}

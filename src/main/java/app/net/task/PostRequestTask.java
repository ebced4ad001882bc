/*
 * Sends form parameters to the relay server by POST on a background thread and hands the outcome
 * to a ResponseListener on the main thread. onPreExecute may show a progress dialog.
 * doInBackground encodes the fields in RequestUtil.toFields order, opens the connection through
 * open and reads the reply through read, which leave statusCode, body and error on the task.
 * onPostExecute then closes the dialog, and deliver picks exactly one listener callback;
 * ServerDateTask reuses open, read and this delivery with its own request.
 */
package app.net.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;

/**
 * 中継サーバーへ POST し、結果をリスナーへ渡す
 */
public class PostRequestTask extends AsyncTask<Void, Void, Void> {

    static {
        // The relay keeps its session in a cookie, so every request of the process shares one
        // cookie store.
        if (CookieHandler.getDefault() == null) {
            // The handler is installed only when none is set yet, so a cookie handler placed
            // earlier in the process stays in force.
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /** 既定の通信タイムアウト（ミリ秒） */
    public static final int DEFAULT_TIMEOUT = 30000;

    /** コンテキスト */
    public final Context context;
    /** 結果を受け取るリスナー */
    public final ResponseListener listener;
    /** 送信先 */
    public final URI uri;
    /** 送信パラメータ */
    public final List<Map<String, String>> params;
    /** 通信中にプログレスを表示するか */
    public boolean showIndicator = true;
    /** プログレス */
    public ProgressDialog progressDialog;

    /** HTTP ステータス */
    public int statusCode;
    /** 応答本文 */
    public String body;
    /** 通信の失敗 */
    public Throwable error;

    /**
     * コンストラクタ
     */
    public PostRequestTask(Context context, ResponseListener listener, URI uri, List<Map<String, String>> params) {
        this.context = context;
        this.listener = listener;
        this.uri = uri;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        // showIndicator is read here, so setting it to false has effect only before execute is
        // called; the dialog is indeterminate and not cancellable, so only onPostExecute removes
        // it.
        if (showIndicator) {
            progressDialog = ProgressDialog.show(context, null, null, true, false);
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            StringBuilder form = new StringBuilder();
            // Both sides of each field are URL-encoded and the pairs are joined by '&', e.g.
            // [{B:"x y", A:null}] becomes "A=&B=x+y".
            for (String[] field : RequestUtil.toFields(params)) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(field[1], "UTF-8"));
            }
            HttpURLConnection connection = open(uri);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = form.toString().getBytes("UTF-8");
            // Fixed-length mode must be set before getOutputStream; it sends the encoded byte
            // count as Content-Length and streams the body without buffering it.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            read(connection);
        } catch (Throwable e) {
            // Any failure, whether in encoding, connecting or a timeout, is kept rather than
            // thrown, so onPostExecute reports it through onFailure.
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        deliver(listener, statusCode, body, error);
    }

    /**
     * 接続を開く。タイムアウトと User-Agent はアプリの設定に従う。
     */
    public static HttpURLConnection open(URI uri) throws IOException {
        ExtendedApplication application = ExtendedApplication.instance;
        int timeout = DEFAULT_TIMEOUT;
        try {
            // relayTimeout is taken as milliseconds for both connect and read, e.g. "15000" gives
            // 15 seconds; a null or non-numeric value throws NumberFormatException and keeps the
            // 30-second default, and "0" means no timeout.
            timeout = Integer.parseInt(application.relayTimeout);
        } catch (NumberFormatException e) {
            // keeps the default
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        if (application.userAgent != null) {
            connection.setRequestProperty("User-Agent", application.userAgent);
        }
        return connection;
    }

    /**
     * ステータスと本文を読む（接続の後始末まで）
     */
    public final void read(HttpURLConnection connection) throws IOException {
        try {
            // getResponseCode sends the request if it has not gone yet; only a 200 reply has its
            // body read, so body stays null on a new task for any other status.
            statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    // The stream is copied in 4096-byte chunks until read returns -1, then decoded
                    // as UTF-8 in one step, so multibyte characters split across chunks stay
                    // intact.
                    for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
                        buffer.write(chunk, 0, n);
                    }
                    body = buffer.toString("UTF-8");
                } finally {
                    in.close();
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 応答をリスナーへ渡す。
     * {"RESULT":"0",…} は onSuccess、"1" は onError(ERROR_CODE, ERROR_MESSAGE)、"2" は onMessage(MESSAGE)、
     * 200 以外は onHttpError、通信失敗は onFailure、解釈できない本文は onMessage(本文)。
     */
    private static void deliver(ResponseListener listener, int statusCode, String body, Throwable error) {
        // A transport failure wins over the status, and the status wins over the body, so exactly
        // one callback fires.
        if (error != null) {
            listener.onFailure(error);
            return;
        }
        if (statusCode != HttpURLConnection.HTTP_OK) {
            listener.onHttpError(statusCode);
            return;
        }
        HashMap<String, Object> result;
        try {
            // A body that is not a JSON object, such as an empty string, or an array holding a
            // non-object, raises JSONException and goes to onMessage as raw text.
            result = toMap(new JSONObject(body));
        } catch (JSONException e) {
            listener.onMessage(body);
            return;
        }
        // RESULT is removed so onSuccess gets only payload fields; a numeric 0 matches because
        // toMap makes it "0", while a missing RESULT, or any value other than "0" and "1", goes to
        // onMessage with MESSAGE.
        Object code = result.remove("RESULT");
        if ("0".equals(code)) {
            listener.onSuccess(result);
        } else if ("1".equals(code)) {
            listener.onError((String) result.get("ERROR_CODE"), (String) result.get("ERROR_MESSAGE"));
        } else {
            listener.onMessage((String) result.get("MESSAGE"));
        }
    }

    /**
     * JSON を、文字列・文字列マップ・文字列マップのリストからなる HashMap にする
     */
    public static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        // Top-level scalars become Strings, e.g. 5 becomes "5" and true becomes "true", and JSON
        // null entries are left out.
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    // Every array element must be an object; otherwise getJSONObject throws
                    // JSONException and the whole conversion fails.
                    list.add(toStringMap(array.getJSONObject(i)));
                }
                map.put(key, list);
            } else if (value instanceof JSONObject) {
                map.put(key, toStringMap((JSONObject) value));
            } else if (value != JSONObject.NULL) {
                map.put(key, String.valueOf(value));
            }
        }
        return map;
    }

    private static HashMap<String, String> toStringMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Only one level is converted: a nested object or array is kept as its JSON text, and
            // JSON null becomes a null value instead of being dropped.
            map.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return map;
    }
}

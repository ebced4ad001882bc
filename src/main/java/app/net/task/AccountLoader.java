/*
 * Fetches account data from the service in one signed request. News and banners are stored in the
 * database and the rest on the application object, and the outcome is reported through
 * StatusCallback. fetchAccount starts the request, LoadListener receives the reply, and on success
 * saveAccount runs before the callback gets RESULT_LOADED. Every failure shows a non-cancelable
 * dialog and reports its code only when the dialog is dismissed. callback must be set before
 * fetchAccount, because the listener calls it without a null check.
 */
package app.net.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.NewsInfoDao;
import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import shared.helper.call.builder.PathBuilder;

/**
 * アカウント情報（口座残高など）、お知らせ、バナーを取得し、アプリへ保持する。
 * 結果は callback へ非同期で通知する（100 が成功）。
 */
public class AccountLoader {

    /** 成功 */
    public static final int RESULT_LOADED = 100;

    /** コンテキスト */
    public final Context context;
    /** コールバック */
    public StatusCallback callback;
    /** 通信中にプログレスを表示するか（再読込ボタンでは画面側のインジケータを使う） */
    public boolean retryEnabled = true;
    /** エラーダイアログが閉じられた後に通知する結果 */
    public int resultCode = RESULT_LOADED;

    /**
     * コンストラクタ
     */
    public AccountLoader(Context context) {
        this.context = context;
    }

    /**
     * アカウント情報の取得を開始する
     */
    public void fetchAccount() {
        // Builds a list with a single entry describing the ACCOUNTINFO transaction; HASH is added
        // empty before signing.
        List<Map<String, String>> requestList = new ArrayList<Map<String, String>>();
        Map<String, String> header = PathBuilder.newEntryMap("TRNTYPE", "ACCOUNTINFO", requestList, "RANDOM", "");
        header.put("HASH", "");
        requestList.add(header);
        // RequestUtil.signParams turns the entry list into the parameters that are actually
        // posted.
        List<Map<String, String>> params = RequestUtil.signParams("e2a9c71d084bf35a6c19d0e7b842f5c3", requestList);
        PostRequestTask task = new PostRequestTask(context, new LoadListener(), ExtendedApplication.instance.serviceUri, params);
        // With false, the request runs without the task's indicator.
        task.showIndicator = retryEnabled;
        // Runs asynchronously; the result arrives later through LoadListener.
        task.execute();
    }

    /**
     * 取得結果を保存する。お知らせとバナーはDBに、その他はアプリに保持する。
     */
    @SuppressWarnings("unchecked")
    public final void saveAccount(Map<String, Object> result) throws Exception {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            // News and banners are replaced inside one transaction. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows
            // stay.
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM NEWS_INFO");
                NewsInfoDao newsDao = new NewsInfoDao();
                // A missing NEWS_LIST or BANNER_LIST gives null here and the loop throws, which
                // rolls back and reaches onSuccess as a save failure.
                for (Map<String, String> news : (List<Map<String, String>>) result.get("NEWS_LIST")) {
                    newsDao.saveNews(db, news);
                }
                db.execSQL("DELETE FROM BANNER_INFO");
                for (Map<String, String> banner : (List<Map<String, String>>) result.get("BANNER_LIST")) {
                    db.execSQL("INSERT INTO BANNER_INFO (SEQ, BANNER_IMAGE_URL, BANNER_LINK_URL) VALUES (?, ?, ?)",
                            new String[]{banner.get("SEQ"), banner.get("BANNER_IMAGE_URL"), banner.get("BANNER_LINK_URL")});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            // helper is null only when the DatabaseHelper constructor threw; otherwise the
            // database is closed even after a failure.
            if (helper != null) {
                helper.closeDatabase(db);
            }
        }

        // Application state changes only after the database commit, so a failed save leaves the
        // previous data in memory.
        ExtendedApplication application = ExtendedApplication.instance;
        // Shallow copy of the result map; the nested lists are shared with the result.
        application.accountData = new HashMap<String, Object>(result);
        application.topBannerList = (ArrayList<Map<String, String>>) result.get("TOP_BANNER_LIST");

        // The badges are lit here; only the screens that show the news or campaigns turn them off.
        PrefStore info = new PrefStore(context, PrefStore.PrefScope.APPLI_INFO);
        // Any value other than "1", including null, leaves the stored flag as it was.
        if ("1".equals(result.get("NOTICE_UPDATED"))) {
            PathBuilder.putString(info.prefs, "notice_updated", String.valueOf(true));
        }
        if ("1".equals(result.get("CAMPAIGN_UPDATED"))) {
            PathBuilder.putString(info.prefs, "campaign_updated", String.valueOf(true));
        }
    }

    /**
     * 通信結果のリスナー。エラーはダイアログを閉じた後に結果コードを通知する
     * （1 タイムアウト、2 通信失敗、3 HTTP、4 中継メッセージ、5 業務エラー、9 保存失敗）。
     */
    public class LoadListener implements ResponseListener {

        @Override
        public void onSuccess(Map<String, Object> result) {
            try {
                // A save failure is reported as code 9, and the success callback is not reached.
                saveAccount(result);
            } catch (Exception e) {
                showError(9, R.array.msg_903, context.getResources().getString(R.string.dataupdate));
                return;
            }
            callback.onResult(RESULT_LOADED);
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            showError(5, R.array.msg_905, errorMessage);
        }

        @Override
        public void onMessage(String message) {
            showError(4, R.array.msg_904, context.getResources().getString(R.string.relay_response_err));
        }

        @Override
        public void onHttpError(int statusCode) {
            showError(3, R.array.msg_904, context.getResources().getString(R.string.http_status_err) + "(" + statusCode + ")");
        }

        @Override
        public void onFailure(Throwable error) {
            // Socket timeouts are subclasses of InterruptedIOException, so they are reported as
            // code 1; every other failure is code 2.
            if (error instanceof InterruptedIOException) {
                showError(1, R.array.msg_901);
            } else {
                showError(2, R.array.msg_904, context.getResources().getString(R.string.relay_system_err));
            }
        }

        private void showError(int code, int message, Object... values) {
            // The code is kept in the shared field and read only when the dialog closes. If a
            // second error replaces it before the first dialog is dismissed, both dismissals
            // report the later code.
            resultCode = code;
            MessageDialog dialog = new MessageDialog(context, new MessageDialog.MessageHandler() {
                @Override
                public void onDismiss() {
                    callback.onResult(resultCode);
                }
            });
            // Not cancelable, so the user cannot back out of the dialog.
            dialog.builder.setCancelable(false);
            dialog.showFormattedMessage(message, false, values);
        }
    }

    /**
     * 取得結果の通知
     */
    public interface StatusCallback {
        /**
         * loadCode is RESULT_LOADED or one of the error codes 1 to 5 or 9 listed on LoadListener.
         */
        void onResult(int loadCode);
    }
}

/*
 * Fetches account details newer than the stored detail datetime and reports a result code to a
 * ResultCallback. startDetailUpdate reads NORMAL_DETAIL_DATETIME through getNormalDetailDatetime,
 * sends its day part in a signed request and hands the response to DetailUpdateCallback, which
 * inserts rows with insertDetailRow. The inner ResponseCallback and DismissHandler share the
 * manager's resultCode: a handler sets it and shows a dialog, and DismissHandler passes the value
 * on when that dialog is dismissed. context, signKey and callback must be set before
 * startDetailUpdate, and when extras is set the callback must be a BundleResultCallback.
 */
package app.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.common.CommonUtil;

import app.database.AccountInfoDao;
import app.database.FluidDetailDao;
import app.error.AppException;

import shared.helper.call.builder.PathBuilder;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.AppPassAuthenticationPrActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.OtpTroubleDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

/**
 * 前回更新日時以降の明細を取得し、DBへ登録する。
 *
 */
public class DetailUpdateManager {

    /** アプリケーションコンテキスト */
    public Context context;
    /** リクエストの署名キー */
    public String signKey;
    /** コールバック */
    public ResultCallback callback;
    /** コールバックへ渡すバンドル */
    public Bundle extras;

    /** エラーダイアログ閉じられた後の画面終了コード */
    public int resultCode = 0;
    /** プログレスを表示するか */
    public boolean showProgress = true;
    /** 再実行中かのフラグ */
    public boolean isRetry = false;
    /** アカウント情報 */
    public Map<String, String> accountInfo = null;
    /**
     * DBへ取得した明細情報を登録する
     */
    public static void insertDetailRow(DetailUpdateManager manager, SQLiteDatabase db, FluidDetailDao detailDao, Map<String, String> record) {
        String date = record.get("TORIHIKI_DATE");
        String detail = record.get("TORIHIKI_DETAIL");
        String payment = record.get("PAYMENT_AMOUNT");
        String deposit = record.get("DEPOSIT_AMOUNT");
        String balance = record.get("BALANCE");

        Map<String, String> detailMap = new HashMap<String, String>();
        // Rows are always stored under account 1, the same account id whose ACCOUNT_INFO row
        // getNormalDetailDatetime reads.
        detailMap.put("ACCOUNT_ID", "1");
        detailMap.put("TORIHIKI_DATE", date);
        detailMap.put("TORIHIKI_DETAIL", detail);
        detailMap.put("PAYMENT_AMOUNT", payment);
        detailMap.put("DEPOSIT_AMOUNT", deposit);
        detailMap.put("BALANCE", balance);

        // The bind array follows the column list order, which differs from the order of the map
        // puts above; keep both in step when adding a column.
        db.execSQL("INSERT INTO FLUID_DETAIL_INFO  (ACCOUNT_ID, TORIHIKI_DATE, PAYMENT_AMOUNT, DEPOSIT_AMOUNT, TORIHIKI_DETAIL, BALANCE) VALUES (?, ?, ?, ?, ?, ?)",
                new String[]{detailMap.get("ACCOUNT_ID"), detailMap.get("TORIHIKI_DATE"),
                        detailMap.get("PAYMENT_AMOUNT"), detailMap.get("DEPOSIT_AMOUNT"),
                        detailMap.get("TORIHIKI_DETAIL"), detailMap.get("BALANCE")});
    }

    /**
     * 明細を取得し表示する処理を開始する。
     */
    public void startDetailUpdate() {
        String updateDatetime;
        try {
            // A failed account read stops here with code 10, and no request is sent.
            updateDatetime = getNormalDetailDatetime();
        } catch (AppException e) {
            resultCode = 10;
            DismissHandler handler = new DismissHandler();
            MessageDialog dialog = new MessageDialog(context, handler);
            dialog.showFormattedMessage(R.array.msg_903, true, e.detail);
            return;
        }

        Map<String, String> detailUpdate = new HashMap<String, String>();
        // The server gets only the yyyyMMdd day; DetailUpdateCallback uses the same day as its
        // insert border.
        String update = CommonUtil.formatDate(updateDatetime, "yyyyMMddHHmmss", "yyyyMMdd");
        detailUpdate.put("DETAIL_UPDATE", update);
        // The full yyyyMMddHHmmss value travels with the listener so the response can tell whether
        // another update ran meanwhile.
        ResponseListener listener = new DetailUpdateCallback(this, updateDatetime);
        List<Map<String, String>> requestList = new ArrayList<Map<String, String>>();
        // The request is a list of maps, an entry header with an empty HASH first and then the
        // parameter map; signParams signs the whole list with signKey.
        Map<String, String> header = PathBuilder.newEntryMap("TRNTYPE", "YENDETAIL", requestList, "RANDOM", "");
        header.put("HASH", "");
        requestList.add(header);
        Map<String, String> detailParam = new HashMap<String, String>();
        detailParam.put("DETAIL_UPDATE", detailUpdate.get("DETAIL_UPDATE"));
        requestList.add(detailParam);
        List<Map<String, String>> params = RequestUtil.signParams(signKey, requestList);
        PostRequestTask task = new PostRequestTask(context, listener, ExtendedApplication.instance.serviceUri, params);
        // Copied onto the task before execute, so later changes to showProgress do not affect this
        // request.
        task.showIndicator = showProgress;
        task.execute();
    }
    /**
     * Each handler sets resultCode before showing a non-cancelable dialog. The code reaches
     * callback only when DismissHandler runs. The codes are 1 for a timeout, 2 for another
     * failure, 3 for HTTP, 4 for a relay message or any other error code, 5 for error "1" and 6
     * for error "2".
     */
    public abstract class ResponseCallback implements ResponseListener {

        @Override
        public void onMessage(String message) {
            // Code 4 covers a relay message; the message text itself is not shown, only the relay
            // error string.
            resultCode = 4;
            String resErr = context.getResources().getString(R.string.relay_response_err);
            DismissHandler handler = new DismissHandler();
            MessageDialog dialog = new MessageDialog(context, handler);
            dialog.builder.setCancelable(false);
            dialog.showFormattedMessage(R.array.msg_904, false, resErr);
        }

        @Override
        public void onHttpError(int statusCode) {
            resultCode = 3;

            String resErr = context.getResources().getString(R.string.http_status_err);
            DismissHandler handler = new DismissHandler();
            MessageDialog dialog = new MessageDialog(context, handler);
            dialog.builder.setCancelable(false);
            // The status is appended in parentheses, so a 503 shows as the http error text
            // followed by (503).
            dialog.showFormattedMessage(R.array.msg_904, false, resErr + "(" + statusCode + ")");
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            boolean finish = false;
            // Error 1 on the authentication screen takes a separate path: neither dialog there
            // gets a DismissHandler, so resultCode is left as is and the callback is not called.
            if ("1".equals(errorCode)) {
                // OTP認証画面の場合はOTPの利用状況に応じたダイアログを表示
                if (context instanceof AppPassAuthenticationPrActivity) {
                    // 共通情報保存先取得
                    SharedPreferences info = null;
                    // The preference store is picked by the ordinal of APPLI_INFO, with each
                    // ordinal from 0 to 3 mapped to its own file.
                    int ordinal = PrefStore.PrefScope.APPLI_INFO.ordinal();
                    if (ordinal == 0) {
                        info = PreferenceManager.getDefaultSharedPreferences(context);
                    } else if (ordinal == 1) {
                        info = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                    } else if (ordinal == 2) {
                        info = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
                    } else if (ordinal == 3) {
                        info = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
                    }
                    // An empty or absent otp_use_key selects the message dialog; any stored value
                    // selects the OTP trouble dialog.
                    if (info.getString("otp_use_key", "").isEmpty()) {
                        MessageDialog dialog = new MessageDialog(DetailUpdateManager.this.context);
                        dialog.builder.setCancelable(false);
                        dialog.showFormattedMessage(R.array.msg_049, true);
                    } else {
                        OtpTroubleDialog dialog = new OtpTroubleDialog(DetailUpdateManager.this.context);
                        dialog.show();
                    }
                    return;
                }
                resultCode = 5;
                // The dialog's finish flag is set for error 1 only, and not while a retry is
                // running.
                finish = !isRetry;
            } else if ("2".equals(errorCode)) {
                resultCode = 6;
            } else {
                // Any other code reports 4 when the dialog is closed.
                resultCode = 4;
            }
            // Every error except the authentication-screen case shares this non-cancelable dialog
            // showing the server's message text.
            DismissHandler handler = new DismissHandler();
            MessageDialog dialog = new MessageDialog(context, handler);
            dialog.builder.setCancelable(false);
            dialog.showFormattedMessage(R.array.msg_905, finish, errorMessage);
        }

        @Override
        public void onFailure(Throwable error) {
            DismissHandler handler = new DismissHandler();
            MessageDialog dialog = new MessageDialog(context, handler);

            // InterruptedIOException includes SocketTimeoutException, so timeouts land in this
            // branch.
            if (error instanceof InterruptedIOException) {
                resultCode = 1;
                dialog.builder.setCancelable(false);
                dialog.showFormattedMessage(R.array.msg_901, false);
            } else {
                resultCode = 2;

                String systemError = context.getResources().getString(R.string.relay_system_err);
                dialog.builder.setCancelable(false);
                dialog.showFormattedMessage(R.array.msg_904, false, systemError);
            }
        }

    }

    public class DismissHandler implements MessageDialog.MessageHandler {

        @Override
        public void onDismiss() {
            // resultCode is read when the dialog closes, not when the handler was built, so the
            // last value set before dismissal is reported.
            if (extras != null) {
                ((BundleResultCallback) callback).onResultWithData(resultCode, extras);
            } else {
                callback.onResult(resultCode);
            }
        }

    }

    /**
     * コンストラクタ
     */
    public DetailUpdateManager(Context context, String signKey) {
        this.context = context;
        this.signKey = signKey;
    }

    /**
     * 標準の取引日時を取得。アカウント情報（accountInfo）も取得・保持する。
     */
    public final String getNormalDetailDatetime() throws AppException {
        String normalDetailDate = "";
        SQLiteDatabase db = null;
        DatabaseHelper dbhelper = null;

        try {
            dbhelper = new DatabaseHelper(context);
            db = dbhelper.getReadableDatabase();
            // 取得したアカウント情報を保持
            accountInfo = new AccountInfoDao().findAccount(db, "1");
            // accountInfo keeps the whole row as a side effect; if findAccount returns null, this
            // get throws and is wrapped like any other failure.
            normalDetailDate = accountInfo.get("NORMAL_DETAIL_DATETIME");
        } catch (Exception e) {
            // The dataupdate string becomes the AppException detail that callers show in their
            // error dialog.
            throw new AppException("口座情報取得SQLに失敗しました。", e, context.getResources().getString(R.string.dataupdate));
        } finally {
            if (dbhelper != null) {
                dbhelper.closeDatabase(db);
            }
        }
        // null は空文字に
        if (normalDetailDate == null) normalDetailDate = "";
        return normalDetailDate;
    }

    /**
     * Used instead of onResult whenever extras is non-null; DismissHandler and
     * DetailUpdateCallback cast callback to this type in that case.
     */
    public interface BundleResultCallback extends ResultCallback {

        /**
         * バンドルの付加情報をそのまま結果に追加する場合に使う
         */
        void onResultWithData(final int resultCode, final Bundle data);
    }

    /**
     * Receives 0 on success or the resultCode set by the failing step.
     */
    public interface ResultCallback {

        public void onResult(int resultCode);
    }
}

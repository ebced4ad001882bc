/*
 * Stores the detail list from a successful server response in the local database, as the success
 * half of the request that DetailUpdateManager starts. It rereads the stored detail datetime and
 * ends with result 0 when that value has moved past the one captured at request time. Otherwise it
 * counts rows already stored for the border day, then in one transaction saves the server's base
 * datetime and inserts the new rows. Failures set manager.resultCode and show a dialog whose
 * dismissal reports that code through the manager's callback.
 */
package app.net.task;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.common.CommonUtil;

import app.database.FluidDetailDao;
import app.error.AppException;

import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

/**
 * サーバーからの返答をDBに登録する
 *
 */
public class DetailUpdateCallback extends DetailUpdateManager.ResponseCallback {

    public final DetailUpdateManager manager;
    /**
     * NORMAL_DETAIL_DATETIME as read when the request was built; onSuccess compares it with a
     * fresh read to detect that another update already ran.
     */
    public final String lastDetailDateTime;

    public DetailUpdateCallback(DetailUpdateManager manager, String lastNormalDetailDate) {
        // ResponseCallback is an inner class of DetailUpdateManager, so its constructor needs the
        // enclosing manager given explicitly; the inherited error handlers then read and set this
        // same manager's resultCode and context.
        manager.super();
        this.manager = manager;
        lastDetailDateTime = lastNormalDetailDate;
    }

    @Override
    public void onSuccess(Map<String, Object> result) {
        String updateDatetime;
        try {
            updateDatetime = manager.getNormalDetailDatetime();
        } catch (AppException e) {
            // Code 10 marks a failed account read and is reported when the dialog is dismissed;
            // nothing has been written yet.
            manager.resultCode = 10;
            DetailUpdateManager.DismissHandler handler = manager.new DismissHandler();
            MessageDialog dialog = new MessageDialog(manager.context, handler);
            dialog.showFormattedMessage(R.array.msg_903, true, e.detail);
            return;
        }

        // 更新が既に実行済みだった場合
        if (lastDetailDateTime.compareTo(updateDatetime) < 0) {
            // With extras present the callback must implement BundleResultCallback, or this cast
            // fails.
            if (manager.extras != null) {
                ((DetailUpdateManager.BundleResultCallback) manager.callback).onResultWithData(0, manager.extras);
            } else {
                manager.callback.onResult(0);
            }
            return;
        }

        // サーバーのベース日時
        String baseDatetime = (String) result.get("BASE_DATETIME");
        @SuppressWarnings("unchecked")
        List<Map<String, String>> records = (List<Map<String, String>>) result.get("DETAIL_LIST_CRYPT");
        String dateBorder = CommonUtil.formatDate(updateDatetime, "yyyyMMddHHmmss", "yyyyMMdd");

        // 登録済みの明細件数を取得
        DetailCondition condition = new DetailCondition();
        DatabaseHelper countHelper = null;
        SQLiteDatabase countDb = null;
        int nExist;
        try {
            condition.accountId = "1";
            if (!CommonUtil.isBlank(dateBorder)) {
                // Counts stored rows of account 1 on the border day alone; with a blank border no
                // date range is set.
                condition.toDate = condition.fromDate = dateBorder.substring(0, 8);
            }
            countHelper = new DatabaseHelper(manager.context);
            countDb = countHelper.getReadableDatabase();
            nExist = new FluidDetailDao().countDetails(countDb, condition);
        } catch (Exception e) {
            // sneakyThrow lets the checked AppException leave onSuccess, which declares no
            // exceptions, so it propagates to whatever invoked the listener.
            throw sneakyThrow(new AppException("明細情報取得SQLに失敗しました。", e,
                    manager.context.getResources().getString(R.string.dataupdate)));
        } finally {
            if (countHelper != null) {
                countHelper.closeDatabase(countDb);
            }
        }
        // Set before the transaction starts, so it holds the server value even if the save below
        // rolls back.
        ExtendedApplication.instance.baseDatetime = baseDatetime;

        // トランザクションを開く
        SQLiteDatabase db = null;
        DatabaseHelper dbhelper = null;
        boolean saved = false;

        try {
            dbhelper = new DatabaseHelper(manager.context);
            db = dbhelper.getReadableDatabase();
            // Everything up to setTransactionSuccessful commits together; any exception leaves the
            // ACCOUNT_INFO update and all inserts undone when endTransaction runs.
            db.beginTransaction();
            // 明細更新日時を保存
            db.execSQL("UPDATE ACCOUNT_INFO SET NORMAL_DETAIL_DATETIME = ? WHERE ACCOUNT_ID = ?",
                    new String[]{baseDatetime, "1"});
            FluidDetailDao detailDao = new FluidDetailDao();
            int nRow = 0;
            for (Map<String, String> record : records) {
                // Since && binds tighter than ||, a row dated after the border is always inserted,
                // and a border-day row only once its index reaches nExist; yyyyMMdd strings
                // compare in date order. With nExist 2 and four records, three on the border day
                // then one later, indices 0 and 1 are skipped and 2 and 3 are inserted.
                String dat = record.get("TORIHIKI_DATE");
                // 登録済み件数を超えた明細は基準日当日分も登録する
                if (nRow >= nExist && dateBorder.compareTo(dat) <= 0 || dateBorder.compareTo(dat) < 0) {
                    DetailUpdateManager.insertDetailRow(manager, db, detailDao, record);
                }
                nRow++;
            }
            db.setTransactionSuccessful();
            saved = true;
        } catch (Exception e) {
            // ログ
            getClass().getSimpleName();
            // Code 9 marks a failed save; the return still runs the finally block first, where
            // saved is false.
            manager.resultCode = 9;
            DetailUpdateManager.DismissHandler handler = manager.new DismissHandler();
            MessageDialog dialog = new MessageDialog(manager.context, handler);
            dialog.showFormattedMessage(R.array.msg_903, true, manager.context.getResources().getString(R.string.dataupdate));
            return;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (dbhelper != null) {
                dbhelper.closeDatabase(db);
            }
            // When the server sends NORMAL_MSG and the details were saved, result 0 is reported
            // from the dialog's dismiss instead of right away.
            String message = (String) result.get("NORMAL_MSG");
            // A return inside finally ends the method here, so the immediate callback at the
            // bottom is skipped.
            if (saved && !TextUtils.isEmpty(message)) {
                manager.resultCode = 0;
                DetailUpdateManager.DismissHandler handler = manager.new DismissHandler();
                MessageDialog dialog = new MessageDialog(manager.context, handler);
                dialog.showMessageWithRestart(R.array.msg_905, false, false, message);
                return;
            }
        }

        // とくにメッセージがなければ即時終了
        if (manager.extras != null) {
            ((DetailUpdateManager.BundleResultCallback) manager.callback).onResultWithData(0, manager.extras);
        } else {
            manager.callback.onResult(0);
        }
    }

    /**
     * 検査例外を宣言なしでそのまま送出する
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts throwing the
        // checked throwable; the declared return type lets callers write throw so control flow
        // visibly ends there.
        throw (T) thrown;
    }
}

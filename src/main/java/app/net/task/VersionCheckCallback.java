/*
 * Handles the response of the version check run at startup. On success it stores four display
 * settings from the response in the application object, then ranks the server's appli_ver against
 * the running version and either continues startup or shows a discontinue or update dialog.
 * Timeouts and HTTP or system failures show a non-cancelable message dialog that receives
 * finishOnClose, while relay messages and error codes are ignored. Subclasses must be
 * SplashAsyncTask, since the success path casts this to it.
 */
package app.net.task;

import android.content.Context;

import app.common.CommonUtil;

import app.passbook.handler.SplashAsyncTask;

import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.DefaultDialog;
import jp.co.talvozo.android.passbook.component.DiscontineDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.VersionUpDialog;

/**
 * バージョンチェック実行後のレスポンスリスナー
 */
public abstract class VersionCheckCallback implements ResponseListener {

    /**
     * バージョンステータス
     */
    public enum VersionStatus {
        /** 成功 */
        SUCCESS,
        /** 終了 */
        DISCONTINUE,
        /** バージョン不一致 */
        MISSMATCH,
        /** バージョン不一致（選択ダイアログ） */
        MISSMATCH_OPTION;
    }
    /** コンテキスト */
    public Context context;
    /** アプリ実行中のバージョン */
    public String appVersion;
    public boolean dismissed = false;
    /** 終了ボタン押下で終了するか */
    public boolean finishOnClose = false;
    /** 日付フォーマッタ */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * コンストラクタ
     */
    public VersionCheckCallback(Context context, boolean finishOnClose) {
        this.context = context;
        this.finishOnClose = finishOnClose;
        ExtendedApplication app = (ExtendedApplication) context.getApplicationContext();
        // The running version is read once here; it must parse as an int for the numeric
        // comparison in onSuccess.
        this.appVersion = app.appVersion;
    }

    @Override
    public void onFailure(Throwable error) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.builder.setCancelable(false);
        // ログ
        getClass().getSimpleName();
        // A timeout gets its own message without detail text.
        if (error instanceof InterruptedIOException) {
            dialog.showFormattedMessage(R.array.msg_901, finishOnClose);
        } else {
            String systemError = context.getResources().getString(R.string.relay_system_err);
            dialog.showFormattedMessage(R.array.msg_904, finishOnClose, systemError);
        }
    }

    @Override
    public void onMessage(String message) {
        // do nothing
    }

    @Override
    public void onHttpError(int statusCode) {
        String resErr = context.getResources().getString(R.string.http_status_err);
        MessageDialog dialog = new MessageDialog(context);
        dialog.builder.setCancelable(false);
        dialog.showFormattedMessage(R.array.msg_904, finishOnClose, resErr + "(" + statusCode + ")");
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // do nothing
    }

    @Override
    public void onSuccess(Map<String, Object> result) {
        String serverVersion = (String) result.get("appli_ver");
        if (serverVersion == null) {
            serverVersion = "";
        }
        String lastUpdate = (String) result.get("appli_update");
        if (lastUpdate == null) {
            lastUpdate = "";
        }
        String otpReviewTime = (String) result.get("otp_review_time");
        if (otpReviewTime == null) otpReviewTime = "";
        ExtendedApplication app = (ExtendedApplication) context.getApplicationContext();
        // Each setting is stored before the version is judged, so it is kept whatever dialog
        // follows; a missing key is stored as the empty string.
        app.otpReviewTime = otpReviewTime;
        String reviewUseFlg = (String) result.get("review_use_flg");
        if (reviewUseFlg == null) reviewUseFlg = "";
        app.reviewUseFlg = reviewUseFlg;
        String reviewDayIntervals = (String) result.get("review_day_intervals");
        if (reviewDayIntervals == null) reviewDayIntervals = "";
        app.reviewDayIntervals = reviewDayIntervals;
        String topBannerDayIntervals = (String) result.get("top_banner_day_intervals");
        if (topBannerDayIntervals == null) topBannerDayIntervals = "";
        app.topBannerDayIntervals = topBannerDayIntervals;

        // Stays in place when the server version is higher only in the last digit, or in the
        // second digit within the transitional period, giving the optional update dialog.
        VersionStatus status = VersionStatus.MISSMATCH_OPTION;

        // 000 always gives DISCONTINUE; 999 gives SUCCESS only when the running version is also
        // exactly 999.
        if ("000".equals(serverVersion)) {
            // 終了
            status = VersionStatus.DISCONTINUE;
        } else if ("999".equals(serverVersion)) {
            // 成功または終了
            if (serverVersion.equals(appVersion)) {
                status = VersionStatus.SUCCESS;
            } else {
                status = VersionStatus.DISCONTINUE;
            }
        } else {
            // 数値変換
            int server = 0;
            try {
                // An unparseable server version leaves 0, which any non-negative running version
                // meets, so the check then succeeds.
                server = Integer.parseInt(serverVersion);
            } catch (NumberFormatException nfe) {
                // ログ
                getClass().getSimpleName();
            }
            int client = Integer.parseInt(appVersion);

            Date lastActive = null;
            // A blank or unparseable appli_update leaves lastActive null, which makes a
            // second-digit difference mandatory.
            if (!CommonUtil.isBlank(lastUpdate)) {
                try {
                    lastActive = dateFormat.parse(lastUpdate);
                } catch (Exception e) {
                    // ログ
                    getClass().getSimpleName();
                }
            }

            // バージョン不一致
            // 上位桁が異なれば必須、2桁目のみ異なれば移行措置期間で判定、それ以外は任意アップデート
            if (server > client) {
                // Integer division compares digit prefixes: server 301 against client 299 differs
                // at 3 versus 2 and is mandatory; 215 against 203 shares the hundreds but 21
                // exceeds 20, so the period decides; 204 against 203 stays optional.
                if ((server / 100) > (client / 100)) {
                    status = VersionStatus.MISSMATCH;
                } else if ((server / 10) > (client / 10)) {
                    // 移行措置期間を過ぎていればバージョンアップ必須
                    Date lastActiveLocal = ((ExtendedApplication)context.getApplicationContext()).lastActiveDate;
                    if (lastActive != null && lastActiveLocal != null) {
                        Calendar last = Calendar.getInstance();
                        // The parsed update day starts at midnight; adding the resource's day
                        // count gives the end of the transitional period.
                        last.setTime(lastActive);
                        // 移行措置期間
                        last.add(Calendar.DAY_OF_MONTH, context.getResources().getInteger(R.integer.ver_up_transitional_measures_period));
                        Calendar lastActiveCal = Calendar.getInstance();
                        lastActiveCal.setTime(lastActiveLocal);
                        // 時: 分: 秒: ミリ秒 を 0 にクリア
                        lastActiveCal.set(Calendar.HOUR_OF_DAY, 0);
                        // Truncating to midnight compares whole days: if the resource held 30, the
                        // update day plus 30 days must be strictly before the local last active
                        // day for the update to become mandatory.
                        lastActiveCal.clear(Calendar.MINUTE);
                        lastActiveCal.clear(Calendar.SECOND);
                        lastActiveCal.clear(Calendar.MILLISECOND);

                        if (last.before(lastActiveCal)) {
                            status = VersionStatus.MISSMATCH;
                        }
                    } else {
                        // Without either date the period cannot be checked, so the update is
                        // mandatory.
                        status = VersionStatus.MISSMATCH;
                    }
                }
            } else {
                // A server version equal to or below the running version passes.
                status = VersionStatus.SUCCESS;
            }
        }

        DefaultDialog dialog;
        switch(status) {
        case SUCCESS:
            // バージョンチェック成功時は次の処理へ
            ((SplashAsyncTask) this).activity.runStartupSequence();
            break;
        case DISCONTINUE:
            dialog = new DiscontineDialog(context);
            dialog.show();
            break;
        case MISSMATCH_OPTION:
            // The boolean is the only difference here between the optional and mandatory update
            // dialogs; MISSMATCH passes false.
            dialog = new VersionUpDialog(context, true);
            dialog.show();
            break;
        case MISSMATCH:
            dialog = new VersionUpDialog(context, false);
            dialog.show();
            break;
        }
    }
}

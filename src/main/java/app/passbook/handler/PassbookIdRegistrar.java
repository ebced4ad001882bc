package app.passbook.handler;

import analytics.session.AnalyticsSession;
import app.common.CommonUtil;
import app.ui.AnalyticsSender;

import jp.co.talvozo.android.passbook.activity.AppPassRegisterPrActivity;

/**
 * 通帳ID設定コールバック
 */
public class PassbookIdRegistrar implements AnalyticsSender.AnalyticsCallback {
    /** running activity */
    public final AppPassRegisterPrActivity activity;

    /**
     * Constructor
     * @param activity running activity
     */
    public PassbookIdRegistrar(AppPassRegisterPrActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see app.ui.AnalyticsSender.AnalyticsCallback#onReady(AnalyticsSender)
     */
    @Override
    public void onReady(AnalyticsSender analytics) {
        AnalyticsSession session = analytics.client.getSession();

        // uniqueId is passed to the session only when CommonUtil.isBlank is false for it; PASSBOOK_ID below is
        // set every time.
        if(!CommonUtil.isBlank(activity.uniqueId)) {
            session.setUniqueId(activity.uniqueId);
        }

        session.setProperty("PASSBOOK_ID", activity.appliId);
        // Called last, after both values are set on the session.
        session.send();
    }
}

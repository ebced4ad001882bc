package app.passbook.handler;

import app.common.CommonUtil;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import jp.co.talvozo.android.passbook.activity.AppPassRegisterPrActivity;

/**
 * 通帳ID設定コールバック
 */
public class PassbookIdRegistrar implements MarketingCloudSdk.WhenReadyListener {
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
     * @see com.salesforce.marketingcloud.MarketingCloudSdk.WhenReadyListener#ready(MarketingCloudSdk)
     */
    @Override
    public void ready(MarketingCloudSdk sdk) {
        RegistrationManager.Editor editor = sdk.getRegistrationManager().edit();

        // uniqueId is passed to the editor only when CommonUtil.isBlank is false for it; PASSBOOK_ID below is
        // set every time.
        if(!CommonUtil.isBlank(activity.uniqueId)) {
            editor.setContactKey(activity.uniqueId);
        }

        editor.setAttribute("PASSBOOK_ID", activity.appliId);
        // Called last, after both values are set on the editor.
        editor.commit();
    }
}

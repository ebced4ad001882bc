/*
 * Once the MarketingCloudSdk reports it is ready, turns push messaging on only if it is currently
 * off, so a repeated ready call leaves an enabled state alone. The activity passed to the
 * constructor is not stored or used.
 */
package app.passbook.handler;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;

import jp.co.talvozo.android.passbook.activity.SplashPrActivity;

/**
 * スプラッシュ画面用のリスナー
 */
public class SplashCheckListener implements MarketingCloudSdk.WhenReadyListener {

	public SplashCheckListener(final SplashPrActivity activity) {
	}

	@Override
	public void ready(final MarketingCloudSdk sdk) {
		final PushMessageManager pushManager = sdk.getPushMessageManager();

		if (!pushManager.isPushEnabled()) {
			pushManager.enablePush();
		}
		return;
	}
}

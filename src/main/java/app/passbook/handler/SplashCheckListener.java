package app.passbook.handler;

import app.ui.AnalyticsSender;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;

import jp.co.talvozo.android.passbook.activity.SplashPrActivity;

/**
 * スプラッシュ画面用のリスナー
 */
public class SplashCheckListener implements AnalyticsSender.AnalyticsCallback {

	public SplashCheckListener(final SplashPrActivity activity) {
	}

	@Override
	public void onReady(final AnalyticsSender analytics) {
		final PushMessageManager pushManager = analytics.pushController;

		if (!pushManager.isPushEnabled()) {
			pushManager.enablePush();
		}
		return;
	}
}

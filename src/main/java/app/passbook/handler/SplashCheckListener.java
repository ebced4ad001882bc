package app.passbook.handler;

import app.ui.AnalyticsSender;
import c.f.a.r.t.PushController;

import jp.co.talvozo.android.passbook.activity.SplashPrActivity;

/**
 * スプラッシュ画面用のリスナー
 */
public class SplashCheckListener implements AnalyticsSender.AnalyticsCallback {

	public SplashCheckListener(final SplashPrActivity activity) {
	}

	@Override
	public void onReady(final AnalyticsSender analytics) {
		final PushController queue = analytics.pushController;

		if (!queue.isEnabled()) {
			queue.enable();
		}
		return;
	}
}

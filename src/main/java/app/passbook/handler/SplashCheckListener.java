package app.passbook.handler;

import jp.co.talvozo.android.passbook.activity.SplashPrActivity;

/**
 * スプラッシュ画面用のリスナー
 */
public class SplashCheckListener implements c.f.a.c_2.c_3 {

	public SplashCheckListener(final SplashPrActivity activity) {
	}

	@Override
	public void a(final c.f.a.c_2 analytics) {
		final c.f.a.r.t.a_2 queue = analytics.k;

		if (!queue.e()) {
			queue.d();
		}
		return;
	}
}

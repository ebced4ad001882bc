package app.passbook.handler;

import b.v.f0;

import jp.co.talvozo.android.passbook.activity.TopPrActivity;

/**
 * スライダークリック時のイベントリスナー
 */
public class TopBannerLinkListener implements c.b.a.a.h.c_2.b_2 {
	public final TopPrActivity			activity;

	/**
	 * スライダーイベントリスナーコンストラクタ
	 * @param activity
	 * アクティビティ
	 */
	public TopBannerLinkListener(final TopPrActivity activity) {
		this.activity = activity;
	}

	/**
	 * スライダークリック時のイベントリスナー
	 */
	@Override
	public void f(final c.b.a.a.h.c_2 slider) {
		f0.e1(activity, (String) slider.b.get("TOP_BANNER_LINK_URL"));
	}
}

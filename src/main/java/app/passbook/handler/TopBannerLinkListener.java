/*
 * Opens the link behind a tapped top-screen banner: each slider view carries its target URL in its
 * bundle under TOP_BANNER_LINK_URL, and the URL is handed to CommonUtil.openUrl.
 */
package app.passbook.handler;

import app.common.CommonUtil;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import jp.co.talvozo.android.passbook.activity.TopPrActivity;

/**
 * スライダークリック時のイベントリスナー
 */
public class TopBannerLinkListener implements BaseSliderView.OnSliderClickListener {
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
	public void onSliderClick(final BaseSliderView slider) {
		// The bundle value is cast to String, so the code that fills the bundle must store the URL
		// as a String; a missing key passes null to openUrl.
		CommonUtil.openUrl(activity, (String) slider.getBundle().get("TOP_BANNER_LINK_URL"));
	}
}

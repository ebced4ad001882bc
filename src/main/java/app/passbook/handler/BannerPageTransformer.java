/*
 * Page transformer for the banner slider whose onTransform changes nothing, so it adds no page
 * effect of its own; the activity argument is not kept.
 */
package app.passbook.handler;

import android.view.View;

import com.daimajia.slider.library.Transformers.BaseTransformer;

import jp.co.talvozo.android.passbook.activity.TopPrActivity;

public class BannerPageTransformer extends BaseTransformer {

	public BannerPageTransformer(final TopPrActivity activity) {
		super();
    }

	/* ページの変形は行わない */
	@Override
    protected void onTransform(final View view, final float position) {
    }
}

package app.passbook.handler;

import android.view.View;

import jp.co.talvozo.android.passbook.activity.TopPrActivity;

public class BannerPageTransformer extends c.b.a.a.i.c_2 {

	public BannerPageTransformer(final TopPrActivity activity) {
		super();
    }

	/* ページの変形は行わない */
	@Override
    public void b(final View view, final float position) {
    }
}

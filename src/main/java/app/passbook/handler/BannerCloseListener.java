/*
 * Handles the banner close button on the top screen. It hides the banner slider and the button
 * itself, then stores the close day in shared preferences under top_banner_close_date, formatted
 * as yyyyMMdd.
 */
package app.passbook.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.daimajia.slider.library.SliderLayout;

import java.text.SimpleDateFormat;

import app.net.task.PrefStore;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import shared.helper.call.builder.PathBuilder;

/**
 * バナー閉じるボタンのイベントリスナー
 */
public class BannerCloseListener implements View.OnClickListener {
	public final TopPrActivity			activity;

	/**
	 * コンストラクタ
	 * @param activity
	 */
	public BannerCloseListener(TopPrActivity activity) {
		super();
		this.activity = activity;
	}

	/* (非 Javadoc)
	 * 処理メイン
	 */
	@Override
	public void onClick(View v) {
		final SliderLayout slider = (SliderLayout) this.activity.findViewById(R.id.top_banner);
		final ImageButton button = (ImageButton) this.activity.findViewById(R.id.bannerCloseButton);

		slider.setVisibility(View.GONE);
		button.setVisibility(View.GONE);

		/* バナークローズ日付を記憶する */
		final Context              context = activity;
		final SharedPreferences    sp;
		/* 保存先の種別に応じた設定を取得する */
		switch (PrefStore.PrefScope.APPLI_INFO.ordinal()) {
		case 0:
			sp = PreferenceManager.getDefaultSharedPreferences(context);
			break;
		case 1:
			sp = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
			break;
		case 2:
			sp = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
			break;
		case 3:
			sp = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
			break;
		default:
			sp = null;
			break;
		}
		final SimpleDateFormat     sdf     = new SimpleDateFormat("yyyyMMdd");

		// The stored day comes from the application's lastActiveDate, not from the current clock.
		PathBuilder.putString(sp, "top_banner_close_date", sdf.format(activity.application.lastActiveDate));
	}
}

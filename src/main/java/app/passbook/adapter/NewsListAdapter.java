/*
 * Shows news entries in a list. loadNews turns raw maps into NewsItem rows and appends them to the
 * ArrayAdapter. getView binds each row's date and text and opens the item's URL when the row is
 * tapped. Long texts are cut to two lines with a trailing ellipsis once the TextView has been laid
 * out.
 */
package app.passbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;

/**
 * 新着情報を表示するアダプタ。
 */
public class NewsListAdapter extends ArrayAdapter<NewsListAdapter.NewsItem> {
	public LayoutInflater	inflater;

	public class NewsItem {
		public String date;
		public String text;
		public String url;
	}

	/** コンストラクタ。 */
	public NewsListAdapter(final Context context) {
		super(context, R.layout.notice_content_item);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * データの新着セット。
	 *
	 */
	public void loadNews(final List<Map<String, String>> maps) {
		// Items are collected first and added with one addAll, so existing entries stay in place
		// and the list sees a single change.
		final List<NewsItem> news = new ArrayList<NewsItem>();
		for (final Map<String, String> map : maps) {
			final NewsItem item = new NewsItem();
			// A yyyyMMdd value becomes year年month月day日, and the M and d patterns drop leading
			// zeros from month and day.
			item.date   = CommonUtil.formatDate(map.get("INFORMATION_DATE"), "yyyyMMdd", "yyyy年M月d日");
			item.text   = map.get("NEWS_STRING");
			item.url    = map.get("NEWS_LINK_URL");
			news.add(item);
		}
		super.addAll(news);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Context context = getContext();
		final NewsItem item = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notice_content_item, null);
		}

		final TextView date = (TextView) convertView.findViewById(R.id.news_date);
		date.setText(item.date);

		final TextView newsText = (TextView) convertView.findViewById(R.id.news_text);
		newsText.setText(item.text);
		// The line count is only known after layout, so trimming runs in a one-shot global layout
		// listener. It removes itself first so that the setText below does not trigger it again.
		newsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				newsText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				final TextUtils.TruncateAt where = TextUtils.TruncateAt.END;
				final int maxLines = 2;

				// Adds up the widths of the first two laid-out lines and ellipsizes the whole text
				// to that total width. For example, two lines of 300px each give a 600px budget,
				// and the TextView then rewraps the shortened text.
				if (maxLines < newsText.getLineCount()) {
					float maxLength = 0.0f;

					for (int i = 0; i < maxLines; i++) {
						maxLength += newsText.getLayout().getLineMax(i);
					}
					newsText.setText(TextUtils.ellipsize(newsText.getText(), newsText.getPaint(), maxLength, where));
				}
			}});

		final LinearLayout link = (LinearLayout) convertView.findViewById(R.id.news);
		// The listener captures this position's item, so a recycled row opens the URL of the item
		// it is now showing.
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				CommonUtil.openUrl(context, item.url);
			}
		});
		return convertView;
	}
}

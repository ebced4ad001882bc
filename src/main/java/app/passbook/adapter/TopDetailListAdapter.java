/*
 * Renders statement rows. Each DetailItem holds display-ready values, and getView copies them into
 * a recycled or newly inflated row without formatting them. The yen mark is shown or hidden per
 * item according to yenHidden.
 */
package app.passbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.talvozo.android.passbook.R;

/**
 * 明細一覧を表示するアダプタ。
 *
 */
public class TopDetailListAdapter extends ArrayAdapter<TopDetailListAdapter.DetailItem> {
	public LayoutInflater inflater;

	public TopDetailListAdapter(final Context context) {
		super(context, R.layout.top_detail_list_item);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final DetailItem item = getItem(position);
		if ( convertView == null ) {
			convertView = this.inflater.inflate(R.layout.top_detail_list_item, null);
		}

		final ImageView icon = (ImageView) convertView.findViewById(R.id.listIcon);
		// Every bound field is set on every call, even when it is null, so a recycled row does not
		// keep another item's icon or text.
		icon.setImageBitmap(item.icon);

		final TextView dateText = (TextView) convertView.findViewById(R.id.listDateText);
		dateText.setText(item.date);

		final TextView comment = (TextView) convertView.findViewById(R.id.commentText);
		comment.setText(item.comment);

		final TextView priceText = (TextView) convertView.findViewById(R.id.listPriceText);
		priceText.setText(item.price);

		final TextView memoText = (TextView) convertView.findViewById(R.id.listMemoText);
		memoText.setText(item.memo);

		final TextView yen = (TextView) convertView.findViewById(R.id.listYenText);
		// INVISIBLE keeps the mark's space, so amounts stay aligned whether or not the mark shows.
		yen.setVisibility(item.yenHidden ? View.INVISIBLE : View.VISIBLE);

		return convertView;
	}

	/**
	 * Plain value holder filled in by callers; getView reads only icon, date, comment, price, memo
	 * and yenHidden, and this adapter does not use title, link, badge or selected.
	 */
	public static class DetailItem {
		/** アイテム表示アイコン */
		public Bitmap		icon		= null;
		public String		title		= null;
		/** アイテム本文 */
		public String		comment		= null;
		/** アイテム表示日付文字列 */
		public String		date		= null;
		/** アイテム表示文字列 */
		public String		price		= null;
		/** アイテム表示メモ */
		public String		memo		= null;
		/** ￥マークを隠すか否か。 */
		public boolean		yenHidden   = false;
		public String		link		= null;
		public Integer		badge	    = null;
		/**
		 * A Boolean with no initializer, so it starts as null rather than false.
		 */
		public Boolean		selected;
	}
}

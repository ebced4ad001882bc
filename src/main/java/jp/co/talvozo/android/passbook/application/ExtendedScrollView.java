/*
 * Extends ScrollView to load more list rows once it is scrolled near the bottom. When a scroll
 * change comes within scrollBottomMargin of the child's end, it appends up to 10 more items from
 * the current pager fragment's full item list to that fragment's adapter, then resizes the layout.
 * The listener must be a LoadMoreListener whose activity holds the listViewpager.
 */
package jp.co.talvozo.android.passbook.application;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import app.screen.DetailListFragment;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity.LoadMoreListener;

public class ExtendedScrollView extends ScrollView{
	public ScrollToBottomListener scrollToBottomListener;
	public int scrollBottomMargin = 0;

	public ExtendedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollBottomMargin(final int scrollBottomMargin) {
		this.scrollBottomMargin = scrollBottomMargin;
	}

	public void setScrollToBottomListener(final ScrollToBottomListener listener) {
		this.scrollToBottomListener = listener;
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		View view = this.getChildAt(0);
		if (scrollToBottomListener == null) return;
		if (view == null) return;

		// For example, with a 2000 pixel child, an 800 pixel view and a margin of 100, loading
		// starts at a y of 1100 or more.
		if (y + this.getHeight() >= view.getHeight() - scrollBottomMargin) {
			// reached the bottom: append up to 10 more items to the current list page
			final LoadMoreListener listener = (LoadMoreListener) this.scrollToBottomListener;
			final ViewPager pager = (ViewPager) listener.activity.findViewById(R.id.listViewpager);
			final int currentItem = pager.getCurrentItem();
			final FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
			final DetailListFragment fragment = (DetailListFragment) adapter.getPage(currentItem);
			int added = 0;
			// Continues from the adapter's current count. With 20 shown and 25 items, indices 20
			// to 24 are added, 5 in total. With 40 items, the loop stops after adding 10.
			for (int index = fragment.adapter.getCount();
					index < fragment.items.size() && added != 10; added++, index++) {
				fragment.adapter.add(fragment.items.get(index));
			}
			TopPrActivity.resizeDetailLayout(listener.activity, pager, adapter);
		}
	}

	/**
	 * Declares no methods; onScrollChanged casts the stored listener to LoadMoreListener to reach
	 * its activity.
	 */
	public static interface ScrollToBottomListener {
	}
}

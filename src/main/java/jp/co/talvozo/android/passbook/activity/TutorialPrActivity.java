/*
 * Shows a swipeable tutorial whose pages pair a guide text with an image, plus a row of dot
 * indicators and a button that either advances or leaves. setupScreen decodes every page bitmap up
 * front, builds the dots and the adapter, then runs pageChangeListener by hand for page 0. Each
 * later page change redraws the dots and rewires the button. Leaving, whether by the close button
 * or by the button on the last page, goes through startNextActivity, which forwards the launch
 * extras to the next screen and finishes this one.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import shared.helper.call.builder.PathBuilder;

import app.net.task.LifecycleTracker;

import java.util.ArrayList;
import java.util.List;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;

/**
 * チュートリアル画面
 */
public class TutorialPrActivity extends ExtendedActivity {
	/**
	 * trackState is called on it with the screen name on resume, and pauseLifecycle on pause. It
	 * is created in setupScreen, so both callbacks rely on setupScreen having run.
	 */
	public LifecycleTracker tracker = null;
	/**
	 * Intent that started this screen; startNextActivity reads its extras and forwards them.
	 */
	public Intent launchIntent = null;
	/**
	 * Shared with pageChangeListener and startNextActivity, so setupScreen must run before either
	 * of them is used.
	 */
	public ViewPager viewPager = null;

	@Override
	public void setupScreen(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tutorial);
		this.tracker = new LifecycleTracker();
		this.launchIntent = this.getIntent();

		this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		// Each entry is a drawable resource name, resolved to an id with getIdentifier and then
		// decoded. All bitmaps are held in the list for as long as the adapter lives.
		final String[] pageDrawables = this.getResources().getStringArray(
				R.array.TUTORIAL_RESOURCES);
		final List<Bitmap> pages = new ArrayList<Bitmap>();
		for(String drawable : pageDrawables) {
			final int resId = this.getResources().getIdentifier(drawable, "drawable", this.getPackageName());
			pages.add(BitmapFactory.decodeResource(this.getResources(), resId));
		}
		// instantiateItem indexes this array by page position, so it needs at least as many
		// entries as TUTORIAL_RESOURCES.
		final String[] guideTexts = this.getResources().getStringArray(
				R.array.TUTORIAL_GUIDE);

		// initialize page indicator
		final int NUM = pages.size();
		final int MARGIN = this.getResources().getDimensionPixelSize(R.dimen.layout_8);
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.pageIndicator);
		// Builds one dot per page. The first dot starts as tutorial_on, and every dot except the
		// first gets a left margin of MARGIN pixels.
		for (int i = 0; i < NUM; i++) {
			final ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(BitmapFactory.decodeResource(this
					.getResources(), (i == 0) ? R.drawable.tutorial_on
					: R.drawable.tutorial_off));
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins((i == 0) ? 0 : MARGIN, 0, 0, 0);
			linearLayout.addView(imageView, params);
		}

		TutorialPagerAdapter adapter = new TutorialPagerAdapter(TutorialPrActivity.this,
				pages, guideTexts);
		viewPager.setAdapter(adapter);

		final Button nextButton = (Button) this.findViewById(R.id.tutorial_next);
		final ImageButton closeButton = (ImageButton) this.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TutorialPrActivity.startNextActivity(TutorialPrActivity.this);
			}
		});

		viewPager.addOnPageChangeListener(this.pageChangeListener);
		// Runs the listener's onPageSelected for page 0 by hand so the first dot and the button label and
		// action are set before any page change happens.
		pageChangeListener.onPageSelected(0);
	}

	/**
	 * Passes the init_info preferences, the key tutorial_read_flg and the string "true" to
	 * PathBuilder.putString. It then opens the next screen with the remaining extras and calls
	 * finish, so back does not return here.
	 */
	public static void startNextActivity(TutorialPrActivity activity) {
		// チュートリアル閲覧フラグをON
		PathBuilder.putString(activity.getSharedPreferences("init_info", MODE_PRIVATE),
				"tutorial_read_flg", String.valueOf(true));
		// Listeners are removed first, so a page change during the switch cannot rewire the
		// button.
		activity.viewPager.clearOnPageChangeListeners();
		Bundle bundle = activity.launchIntent.getExtras();

		// State the destination class based on the SplashPrActivity_isFirst
		final boolean isFirst = bundle.getBoolean("SplashPrActivity_isFirst");

		// Removed so that putExtras does not pass this flag on along with the other extras.
		bundle.remove("SplashPrActivity_isFirst");

		// Call the AgreementPrActivity if first time launch.
		// Otherwise, call the AppPassAuthenticationPrActivity.
		final Intent intent = new Intent(activity,
				isFirst ? AgreementPrActivity.class
						: AppPassAuthenticationPrActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Redraws every dot for the selected position. It also replaces the layout params set in
	 * setupScreen with a fixed 16 by 16 pixel size and a 15 pixel right margin.
	 */
	public static void updatePageIndicator(TutorialPrActivity context, int position) {
		LinearLayout linearLayout = (LinearLayout) context.findViewById(R.id.pageIndicator);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			ImageView imageView = (ImageView) linearLayout.getChildAt(i);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(0, 0, 15, 0);
			imageView.setLayoutParams(params);
			imageView.setImageBitmap(BitmapFactory.decodeResource(context
					.getResources(), (i == position) ? R.drawable.tutorial_on
					: R.drawable.tutorial_off));
		}
	}

	@Override
	public void onScreenResume() {
		tracker.trackState(this, "IntroductionScreen");
	}

	@Override
	public void onScreenPause() {
		tracker.pauseLifecycle();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back shows this dialog instead of running the
		// default back behavior.
		final AppliFinishDialog dialog = new AppliFinishDialog(this, 2);
		dialog.show();
	}

	/** adapter of viewpager */
	public static class TutorialPagerAdapter extends PagerAdapter {
		/**
		 * Indexed by position; its size is the page count that getCount reports.
		 */
		public List<Bitmap> pages = null;
		public String[] guideTexts = null;
		public TutorialPrActivity activity = null;

		public TutorialPagerAdapter(final TutorialPrActivity activity,
				final List<Bitmap> pages, final String[] guideTexts) {
			this.activity = activity;
			this.pages = pages;
			this.guideTexts = guideTexts;
		}

		@Override
		public int getCount() {
			return this.pages.size();
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return String.valueOf(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as the key, so a plain identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// Each page is a vertical layout holding the bold, centered guide text with 40 pixels
			// below it, then the image with 50 pixel side margins.
			final LinearLayout mainLayout = new LinearLayout(this.activity);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			final TextView guideText = new TextView(this.activity);
			guideText.setTextSize(20);
			guideText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_pink));
			guideText.setGravity(Gravity.CENTER);
			guideText.setText(this.guideTexts[position]);
			guideText.setTypeface(Typeface.DEFAULT_BOLD);
			guideText.setLineSpacing(1.4f, 1.4f);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 40);
			guideText.setLayoutParams(params);

			final ImageView imageView = new ImageView(this.activity);
			imageView.setImageBitmap(pages.get(position));
			final LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageViewParams.setMargins(50, 0, 50, 0);
			imageView.setLayoutParams(imageViewParams);

			mainLayout.addView(guideText);
			mainLayout.addView(imageView);
			// instantiateItem adds the page to the container itself, and destroyItem removes that
			// same object.
			container.addView(mainLayout);
			return mainLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// nop
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// nop
		}

		@Override
		public void onPageSelected(int position) {
			TutorialPrActivity.updatePageIndicator(TutorialPrActivity.this, position);
			Button nextButton = (Button) findViewById(R.id.tutorial_next);
			final int numOfPages = viewPager.getAdapter().getCount();
			// With 3 pages, numOfPages - 1 is 2, so positions 0 and 1 get the next style and
			// position 2 gets the login style. With a single page, page 0 is already the last.
			boolean isLastPage = (position == numOfPages - 1);
			nextButton.setBackgroundResource(isLastPage ? R.drawable.button_save : R.drawable.button_next);
			nextButton.setTextColor(getResources().getColor(isLastPage ? R.color.base_white: R.color.text_pink));
			nextButton.setText(getResources().getString(isLastPage ? R.string.TUTORIAL_LOGIN_BUTTON_LABEL : R.string.TUTORIAL_NEXT_BUTTON_LABEL));
			final View.OnClickListener clickListener;
			// The action is chosen by comparing the label just set against each resource string.
			// The next action scrolls smoothly one page forward, and the login action leaves
			// through startNextActivity. If neither string matches, the method returns and the
			// button keeps its earlier listener.
			if (getResources().getString(R.string.TUTORIAL_NEXT_BUTTON_LABEL).equals(nextButton.getText())) {
				clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final int nextPage = viewPager.getCurrentItem() + 1;
						viewPager.setCurrentItem(nextPage, true);
					}
				};
			} else if (getResources().getString(R.string.TUTORIAL_LOGIN_BUTTON_LABEL).equals(nextButton.getText())) {
				clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TutorialPrActivity.startNextActivity(TutorialPrActivity.this);
					}
				};
			} else
				return;
			nextButton.setOnClickListener(clickListener);
		}
	};
}

/*
 * Runs the app's top screen. setupScreen applies the saved panel theme, wires the drawer menu,
 * header buttons and coach marks, then starts a load cycle. The cycle is tracked in loadStep and
 * advanced by runLoadStep: a reload fetches account data through AccountLoader, an update step
 * either redraws at once or runs DetailUpdateManager, and the last step resets the refresh
 * controls. loadAccountData decrypts the application's cached account map into balance fields,
 * month tabs, stage image, banner and header, and toggleBalances shows or masks those balances.
 * Preference files carry flags such as the masked-balance and unread-notice states between this
 * screen and others.
 */
package jp.co.talvozo.android.passbook.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.common.CommonUtil;
import app.passbook.adapter.DrawerMenuAdapter;
import app.passbook.adapter.TopDetailListAdapter;
import app.passbook.handler.BannerCloseListener;
import app.passbook.handler.BannerPageTransformer;
import app.passbook.handler.TopBannerLinkListener;
import app.screen.DetailListFragment;
import app.net.task.AccountLoader;
import app.net.task.DetailUpdateManager;
import app.net.task.LifecycleTracker;
import app.net.task.PrefStore;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedScrollView;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;
import jp.co.talvozo.android.passbook.component.CoachMarkDialog;
import jp.co.talvozo.android.passbook.component.DefaultDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;

/**
 * TOP画面のスクリーンアクティビティ
 */
public class TopPrActivity extends
		ExtendedAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Assigned only in setupScreen; onScreenPause and onScreenResume call it without a null check,
	 * so they depend on setupScreen having run first.
	 */
	public LifecycleTracker screenTracker; // 画面トラッカー
	/**
	 * Built in setupScreen from the slidemenu resource; the group click handler asks it which menu
	 * item id a tapped group stands for.
	 */
	public DrawerMenuAdapter slideMenuAdapter;
	/**
	 * Refresh gestures are routed to onRefresh, but setupScreen disables the layout and the reset
	 * branch of runLoadStep disables it again, so pulling does nothing unless other code enables
	 * it.
	 */
	public SwipeRefreshLayout swipeRefresh; // スワイプリフレッシュレイアウト
	/**
	 * Current position in the load cycle; runLoadStep reads and advances it, and the indicator
	 * button, onRefresh and both result callbacks overwrite it.
	 */
	public int loadStep = LOAD_STEP_INITIAL; // 画面読込ステップ
	/**
	 * The values are ordered for the shared increment at the end of runLoadStep: RELOAD (0) plus 1
	 * gives IB_UPDATE (1), and IB_UPDATE first stores DONE (2), which the increment turns into
	 * INITIAL (3). INITIAL and DONE both land in the reset branch, and FINISH makes runLoadStep do
	 * nothing.
	 */
	private final static int LOAD_STEP_INITIAL = 3; // 画面読込ステップ:初期値
	private final static int LOAD_STEP_DONE = 2; // 画面読込ステップ:表示済
	private final static int LOAD_STEP_IB_UPDATE = 1; // 画面読込ステップ:IB更新
	private final static int LOAD_STEP_RELOAD = 0; // 画面読込ステップ:再読込
	private final static int LOAD_STEP_FINISH = -1; // 画面読込ステップ:終了
	/**
	 * Set by the indicator button and onRefresh; in the IB_UPDATE step it makes the screen run
	 * DetailUpdateManager instead of redrawing from memory. The reset branch of runLoadStep clears
	 * it.
	 */
	public boolean indicatorRequested = false; // 更新ボタン押下
	/**
	 * Passed to AccountLoader.retryEnabled and DetailUpdateManager.showProgress; the indicator
	 * button and the reset branch set it back to false.
	 */
	public boolean progressEnabled = false; // プログレスバー有効フラグ
	/**
	 * Display strings for the balance rows, written by loadAccountData and pushed into the
	 * TextViews by toggleBalances; an empty string makes updateBalanceRow show that row's none
	 * view in place of an amount.
	 */
	public String normalBalance = ""; // 普通預金残高
	public String fixedBalance = ""; // 定期預金残高
	public String fundingBalance = ""; // ファンディング残高
	public String investmentBalance = ""; // 投資信託残高
	public String foreignDepositBalance = ""; // 外貨預金残高
	/**
	 * Decrypted status code that toggleBalances maps to the foreign deposit row's no-contract,
	 * normal, zero-balance or maintenance display.
	 */
	public String foreignStatusFlag = ""; // 外貨預金ステータス
	public String housingBalance = ""; // 住宅ローン残高
	public String purposeBalance = ""; // マイカーローン残高
	public String cardBalance = ""; // カードローン残高
	/**
	 * Holds what the next toggleBalances call will do: true means it will mask the balances.
	 * toggleBalances inverts it after acting, so while amounts are on screen it is true, and
	 * loadAccountData seeds it from the saved invisible_balance value before calling
	 * toggleBalances to restore that state.
	 */
	public boolean balancesHidden = false;
	/**
	 * Set when the indicator button starts the spin; loadAccountData stops the spin and clears
	 * this flag both after a redraw and when the database read fails.
	 */
	public boolean indicatorAnimating = false;

	/**
	 * 更新結果コールバッククラス
	 */
	public DetailUpdateManager.ResultCallback loadListener = new DetailUpdateManager.ResultCallback() {
		// Called by DetailUpdateManager when the statement update ends; only a result code of 0
		// redraws the screen from the refreshed data.
		@Override
		public void onResult(int resultCode) {
			if(resultCode == 0) {
				TopPrActivity.this.loadAccountData();
			}
			// Forcing INITIAL sends runLoadStep into its reset branch whatever resultCode was, so
			// the spinner and request flags are cleared even when the update failed.
			loadStep = LOAD_STEP_INITIAL;
			runLoadStep(); // ステップ開始
		}
	};

	/**
	 * 表示中タブの明細件数に応じて詳細レイアウトの高さを調整する
	 *
	 * @param activity 対象アクティビティ
	 * @param pager ページャー
	 * @param adapter ページャーのアダプター
	 */
	public static void resizeDetailLayout(TopPrActivity activity, ViewPager pager, FragmentPagerItemAdapter adapter) {
		// Reads the row count from the list adapter of the fragment on the current page, so the
		// page must already exist; callers run this after layout, through pager.post or once
		// paging has gone idle.
		int count = ((DetailListFragment) adapter.getPage(pager.getCurrentItem())).adapter.getCount();
		// Estimates the list height as one row's height times the row count plus the tab strip;
		// e.g. 5 rows of 80 px and a 40 px tab bar give 440 px, and with a 600 px scroll view the
		// layout is raised to 600 so short lists still fill the visible area.
		int contentHeight = ((LinearLayout) activity.findViewById(R.id.topDetailListItem)).getHeight() * count
				+ ((SmartTabLayout) activity.findViewById(R.id.lineTab)).getHeight();
		int scrollHeight = ((ExtendedScrollView) activity.findViewById(R.id.topScroll)).getHeight();
		LinearLayout detailLayout = (LinearLayout) activity.findViewById(R.id.detailLayout);
		ViewGroup.LayoutParams params = detailLayout.getLayoutParams();
		// スクロール領域より低い場合はスクロール領域の高さに合わせる
		if(contentHeight < scrollHeight) {
			params.height = scrollHeight;
		} else {
			params.height = contentHeight;
		}
		detailLayout.setLayoutParams(params);
	}

	/**
	 * 画面の初期化処理
	 *
	 * @param savedInstanceState
	 *            インスタンス状態データ
	 */
	@Override
	public void setupScreen(Bundle savedInstanceState) {
		// The theme has to be set before setContentView below, because views inflated afterwards
		// take their styling from it; an empty or unknown panel_theme falls back to the pink
		// theme.
		SharedPreferences prefs = resolvePreferences(PrefStore.PrefScope.APPLI_INFO);
		String panelTheme = prefs.getString("panel_theme", "");
		switch (panelTheme) {
		case "Magenta":
			setTheme(R.style.BaseTheme_magenta);
			break;
		case "Gray":
			setTheme(R.style.BaseTheme_gray);
			break;
		case "Blue":
			setTheme(R.style.BaseTheme_blue);
			break;
		case "Purple": 
			setTheme(R.style.BaseTheme_purple);
			break;
		default:
			setTheme(R.style.BaseTheme_pink);
		}
		// 画面のメインレイアウトを初期化
		setContentView(R.layout.top_pr);

		// ツールバーを初期化
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.topToolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);
		
		// スクロールビューのリスナーを初期化
		ExtendedScrollView scrollview = (ExtendedScrollView) this.findViewById(R.id.topScroll);
		// Hooks LoadMoreListener, which keeps a reference to this activity, onto the scroll view's
		// bottom-reached event.
		scrollview.setScrollToBottomListener(new LoadMoreListener(this));

		// ドロワーを初期化
		DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		// The toggle ties the toolbar's navigation button to the drawer; syncState sets the icon
		// to match whether the drawer is open at this moment.
		ActionBarDrawerToggle drawerListener = new ActionBarDrawerToggle(this, drawer, toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(drawerListener);
		drawerListener.syncState();

		// メニューリストを初期化
		ExpandableListView listView = (ExpandableListView) this.findViewById(R.id.menu_nav_list);
		slideMenuAdapter = new DrawerMenuAdapter(this,
				R.layout.slidemenu_line, R.menu.slidemenu);
		// A null group indicator removes the default expand arrow from every group row.
		listView.setGroupIndicator(null);
		listView.setAdapter(slideMenuAdapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
		        // Each group tap first closes an open drawer, then acts on the item id the adapter
		        // returns for this group.
		        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		        if (drawer.isDrawerOpen(GravityCompat.START)) {
		            drawer.closeDrawer(GravityCompat.START);
		        }
				String url;
				Context context = view.getContext();
				// 選択されたメニューに応じて処理
				int selectedItemId = slideMenuAdapter.getMenuItemId(groupPosition, -1);
				switch (selectedItemId) {
				case R.id.nav_web:
					// URLを開く
					url = TopPrActivity.this.getResources().getString(R.string.MENU_HOME_URL);
					CommonUtil.openUrl(context, url);
					break;
				case R.id.nav_agreement:
					// 利用規約・ポリシー画面に遷移する
					Intent intentA = new Intent(context, AgreementPrActivity.class);
					intentA.putExtra("called_from", "called_from_SlideMenu");
					context.startActivity(intentA);
					TopPrActivity.this.overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
					break;
				case R.id.nav_guide:
					// URLを開く
					url = TopPrActivity.this.getResources().getString(R.string.MENU_GUIDE_URL);
					CommonUtil.openUrl(context, url);
					break;
				case R.id.nav_bank:
					// URLを開く
					url = TopPrActivity.this.getResources().getString(R.string.MENU_RESERVE_URL);
					CommonUtil.openUrl(context, url);
					break;
				// The URL is opened only when isAppInstalled returns false; when it returns true
				// this branch does nothing more. The nav_smat, nav_payb and nav_wallet cases
				// follow the same pattern with their own package, activity and download URL
				// resources.
				case R.id.nav_atm:
					// アプリがインストールされていれば起動し、インストールされていなければURLを開く
					if (!CommonUtil.isAppInstalled(
							context,
							TopPrActivity.this.getResources().getString(R.string.ATM_PACKAGE),
							TopPrActivity.this.getResources().getString(R.string.ATM_ACTIVITY))) {

						url = TopPrActivity.this.getResources().getString(R.string.MENU_ATM_URL);
						CommonUtil.openUrl(context, url);

					}
					break;
				case R.id.nav_smat:
					// アプリがインストールされていれば起動し、インストールされていなければURLを開く
					if (!CommonUtil.isAppInstalled(
							context,
							TopPrActivity.this.getResources().getString(R.string.SMAT_PACKAGE),
							TopPrActivity.this.getResources().getString(R.string.SMAT_ACTIVITY))) {

						url = TopPrActivity.this.getResources().getString(R.string.SMAT_DL_URL);
						CommonUtil.openUrl(context, url);

					}
					break;
				case R.id.nav_payb:
					// アプリがインストールされていれば起動し、インストールされていなければURLを開く
					if (!CommonUtil.isAppInstalled(
							context,
							TopPrActivity.this.getResources().getString(R.string.PAYB_PACKAGE),
							TopPrActivity.this.getResources().getString(R.string.PAYB_ACTIVITY))) {

						url = TopPrActivity.this.getResources().getString(R.string.PAYB_DL_URL);
						CommonUtil.openUrl(context, url);

					}
					break;
				case R.id.nav_wallet:
					// アプリがインストールされていれば起動し、インストールされていなければURLを開く
					if (!CommonUtil.isAppInstalled(
							context,
							TopPrActivity.this.getResources().getString(R.string.WALLET_PACKAGE),
							TopPrActivity.this.getResources().getString(R.string.WALLET_ACTIVITY))) {

						url = TopPrActivity.this.getResources().getString(R.string.WALLET_DL_URL);
						CommonUtil.openUrl(context, url);

					}
					break;
				case R.id.nav_chat:
					// URLを開く
					url = TopPrActivity.this.getResources().getString(R.string.MENU_CHAT_URL);
					CommonUtil.openUrl(context, url);
					break;
				case R.id.nav_question:
					// URLを開く
					url = TopPrActivity.this.getResources().getString(R.string.MENU_QA_URL);
					CommonUtil.openUrl(context, url);
					break;
				case R.id.nav_setup:
					// 設定画面に遷移する
					Intent intent = new Intent(context, SettingActivity.class);
					context.startActivity(intent);
					TopPrActivity.this.overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
					break;
				// Same entry point as the header OTP button, so both choose between registration
				// and issue through openOtpScreen.
				case R.id.nav_otp:
					// ワンタイムパスワード画面に遷移する
					openOtpScreen(TopPrActivity.this);
					break;
				default:
					// 処理無し
					break;
				}
				// Returning false leaves the list's default group handling, such as expanding or
				// collapsing, in place after the menu action.
				return false;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// ドロワーを閉じる
				DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
				// Child taps only close the drawer; returning false below lets the list carry on
				// with its default child handling.
				if (drawer.isDrawerOpen(GravityCompat.START)) {
					drawer.closeDrawer(GravityCompat.START);
				}
				
				return false;
			}
		});

		Button btn = (Button) this.findViewById(R.id.myStageButton);
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = view.getContext();

		        // ドロワーを閉じる
		        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		        // Closing the drawer before leaving means it is already shut when the user comes
		        // back to this screen.
		        if (drawer.isDrawerOpen(GravityCompat.START)) {
		            drawer.closeDrawer(GravityCompat.START);
		        }

		        String url = TopPrActivity.this.getResources().getString(R.string.MENU_CHECK_PRIVILEGE_URL);
				CommonUtil.openUrl(context, url);
			}
		});

		// お知らせボタンを初期化
		Button.OnClickListener onClickNotice = new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences prefs = resolvePreferences(PrefStore.PrefScope.APPLI_INFO);
				// notice_updated is stored as the text "true" or "false"; Boolean.valueOf treats
				// only "true" (any case) as unread, so an empty value counts as read.
				boolean updated = Boolean.valueOf(prefs.getString("notice_updated", ""));

				if(updated) {
					ImageButton noticeBtn = (ImageButton) TopPrActivity.this.findViewById(R.id.noticeImageButton);
					// お知らせボタンのバッジを消す
					ImageView badgeImage = (ImageView) TopPrActivity.this.findViewById(R.id.badgeImage);
					badgeImage.setVisibility(View.INVISIBLE);
					// commit writes synchronously, so the badge stays hidden on any later
					// updateNoticeBadge call, for example after returning from other screens.
					prefs.edit().putString("notice_updated", String.valueOf(false)).commit();
				}

				// お知らせ画面に遷移する
				Intent intent = new Intent(TopPrActivity.this, NoticeActivity.class);
				TopPrActivity.this.startActivity(intent);
				TopPrActivity.this.overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		};
		ImageButton btnNotice = (ImageButton) this.findViewById(R.id.noticeImageButton);
		btnNotice.setOnClickListener(onClickNotice);

		// 更新ボタンを初期化
		ImageButton btnIndicator = (ImageButton) this.findViewById(R.id.indicatorButton);
		btnIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts a user reload: the spin starts and swipe stays off, then the cycle begins
				// at RELOAD so AccountLoader runs first. With indicatorRequested set, the
				// following IB_UPDATE step runs DetailUpdateManager, and loadListener ends the
				// cycle.
				progressEnabled = false;
				animateIndicator(true);
				indicatorAnimating = true;
				swipeRefresh.setEnabled(false);
				indicatorRequested = true;
				loadStep = LOAD_STEP_RELOAD;
				runLoadStep();
			}
		});

		// 設定ボタンを初期化
		ImageButton btnEdit = (ImageButton) this.findViewById(R.id.editButton);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TopPrActivity.this, PanelEditActivity.class);
				// Request code 600 is answered in handleActivityResult: RESULT_OK from the panel
				// editor finishes and restarts this screen so setupScreen reapplies the theme and
				// panel settings.
				TopPrActivity.this.startActivityForResult(intent, 600);

				TopPrActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
			}
		});

		// 口座一覧ボタンを初期化
		Button btnList = (Button) this.findViewById(R.id.listViewButton);
		btnList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 口座一覧画面に遷移する
				Intent intent = new Intent(TopPrActivity.this, AccountListActivity.class);
				TopPrActivity.this.startActivity(intent);
				TopPrActivity.this.overridePendingTransition(
						R.anim.slide_in_up, R.anim.slide_out);
			}
		});

		// 収支推移ボタンを初期化
		ImageButton btnDetail1d = (ImageButton) this.findViewById(R.id.detailButton1d);
		btnDetail1d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 収支推移画面に遷移する
				Intent intent = new Intent(TopPrActivity.this, DetailSideActivity.class);
				TopPrActivity.this.startActivity(intent);
				// Passing 0 for both resources switches the transition animation off.
				overridePendingTransition(0, 0);
			}
		});

		// 非表示ボタンを初期化
		ImageButton btnInvisible = (ImageButton) this.findViewById(R.id.invisibleButton);
		btnInvisible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips between masked and visible amounts; toggleBalances also saves the new
				// state under invisible_balance.
				toggleBalances();
			}
		});

		// 商品お得情報ボタンを初期化
		ImageButton btnProduct = (ImageButton) this.findViewById(R.id.productButton);
		btnProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 商品お得情報画面に遷移する
				Intent intent = new Intent(TopPrActivity.this, CampaignActivity.class);
				intent.putExtra("list", "product");
				// The product and campaign buttons both use request code 700 and differ only in
				// the "list" extra; handleActivityResult answers 700 by refreshing the notice
				// badge and calling CommonUtil.resetCache.
				TopPrActivity.this.startActivityForResult(intent, 700);
				TopPrActivity.this.overridePendingTransition(0, 0);
			}
		});

		// キャンペーンボタンを初期化
		ImageButton btnCampaign = (ImageButton) this.findViewById(R.id.campaignButton);
		btnCampaign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// キャンペーン画面に遷移する
				Intent intent = new Intent(TopPrActivity.this, CampaignActivity.class);
				intent.putExtra("list", "campaign");
				TopPrActivity.this.startActivityForResult(intent, 700);
				TopPrActivity.this.overridePendingTransition(0, 0);
			}
		});

		//取引履歴ボタンを初期化
		ImageButton btnTransaction = (ImageButton) this.findViewById(R.id.transactionButton);
		btnTransaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				CommonUtil.openTransactionList(view.getContext());
			}
		});

		// ワンタイムパスワードボタンを初期化
		ImageButton btnOtp = (ImageButton) this.findViewById(R.id.otpButton);
		btnOtp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// ワンタイムパスワード画面に遷移する
				openOtpScreen(TopPrActivity.this);
			}
		});

		// コーチマークの表示
		SharedPreferences init = resolvePreferences(PrefStore.PrefScope.INIT_INFO);
		// Coach marks appear until coach_read_flg holds "true"; an empty value counts as unread,
		// and until then dispatchTouchEvent also swallows every touch on this screen.
		String checked = init.getString("coach_read_flg", "");
		if(!Boolean.valueOf(checked)) {
			String[] ids = getResources().getStringArray(R.array.COACH_RESOURCES);
			int[] resources = new int[ids.length]; 
			for(int i = 0; i < resources.length; i++) {
				// COACH_RESOURCES holds drawable names; getIdentifier turns each into a resource
				// id and returns 0 for a name with no matching drawable in this package.
				resources[i] = getResources().getIdentifier(ids[i], "drawable", getPackageName());
			}
			String[] titles = getResources().getStringArray(R.array.COACH_TITLE);
			String[] guides = getResources().getStringArray(R.array.COACH_GUIDE);
			if(null != titles && null != guides) {
				DialogFragment newFragment = new CoachMarkDialog();
				Bundle args = new Bundle();
				args.putIntArray("resource", resources);
				args.putStringArray("title", titles);
				args.putStringArray("guide", guides);
				args.putInt("position", 0);
				newFragment.setArguments(args);
				// A non-cancelable dialog cannot be dismissed with back or an outside tap, so it
				// closes only through its own controls.
				newFragment.setCancelable(false);
				newFragment.show(getFragmentManager(), "coachMark");
			}
		}

		// スワイプとトラッカーを初期化
		swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.top_swipe_area);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setEnabled(false);
		screenTracker = new LifecycleTracker();

		// 画面読込ステップを開始
		loadStep = LOAD_STEP_IB_UPDATE;
		runLoadStep();

	}

	@Override
	public void onScreenPause() {
		// トラッカーの終了処理を実行
		screenTracker.pauseLifecycle();
	}

	@Override
	public void onScreenResume() {
		// トラッカーの開始処理を実行
		screenTracker.trackState(this, "TOPScreen");

	}

	/**
	 * 保存先区分に応じたSharedPreferencesを取得する
	 *
	 * @param scope 保存先区分
	 * @return SharedPreferences
	 */
	private SharedPreferences resolvePreferences(PrefStore.PrefScope scope) {
		switch(scope.ordinal()) {
		case 0:
			return PreferenceManager.getDefaultSharedPreferences(this);
		case 1:
			return getSharedPreferences("appli_info", Context.MODE_PRIVATE);
		case 2:
			return getSharedPreferences("help_info", Context.MODE_PRIVATE);
		case 3:
			return getSharedPreferences("init_info", Context.MODE_PRIVATE);
		default:
			return null;
		}
	}

	/**
	 * 画面読込ステップを実行する
	 *
	 */
	public final void runLoadStep() {
		// Each call performs one step; only the IB_UPDATE and RELOAD branches reach the increment
		// after the switch. Start-up trace: IB_UPDATE stores DONE (2), the increment leaves
		// INITIAL (3). Button trace: RELOAD starts AccountLoader, the increment leaves IB_UPDATE
		// (1), and the loader's callback re-enters here at the update step.
		switch(loadStep) {
		// FINISH is terminal: it returns without the increment, so once loadStep is -1 every later
		// call does nothing until a caller stores a new step.
		case LOAD_STEP_FINISH:
			loadStep = LOAD_STEP_FINISH;
			return;
		case LOAD_STEP_IB_UPDATE:
			loadStep = LOAD_STEP_DONE;
			// On first launch the account map already held by the application is drawn directly,
			// the flag is cleared so later passes take the else branch, and the OTP guide may be
			// offered.
			if(application.firstLaunch) {
				loadAccountData();

				// 起動フラグ更新
				application.firstLaunch = false;

				SharedPreferences app = getSharedPreferences("appli_info", Context.MODE_PRIVATE);

				// ワンタイムパスワードガイド表示
				SharedPreferences init = getSharedPreferences("init_info", Context.MODE_PRIVATE);
				boolean coachRead = Boolean.valueOf(init.getString("coach_read_flg", ""));
				boolean firstIbRegist = Boolean.valueOf(app.getString("Ib_first_register_state", ""));
				String otpUseKey = app.getString("otp_use_key", "");
				boolean changeOTCard = "otp".equals(application.viewId);
				// The guide is considered only after the coach marks were read, in the first IB
				// registration state, with no OTP key stored, and when the viewId is not
				// "otp".
				if(coachRead && firstIbRegist && otpUseKey.isEmpty() && !changeOTCard) {
					// This key, including its space, has to stay identical to the one written in
					// showOtpGuideDialog, or the stored display time is never found.
					String dialogDate = app.getString("otp_ guide_view_datetime", "");
					java.util.Date nowDate = new java.util.Date(System.currentTimeMillis());
					String intervalStr = application.otpReviewTime;
					boolean isDisplayDialog = true;

					// インターバル日数がある場合
					if(intervalStr != null && !intervalStr.isEmpty() && CommonUtil.isNumeric(intervalStr)) {
						int interval = Integer.valueOf(intervalStr);
						if(interval != 0) {
							// ダイアログ表示日があるかどうか
							if(null != dialogDate && !dialogDate.isEmpty()) {
								// The stored time is yyyyMMddHHmmss and Calendar months are
								// 0-based, hence the -1. Adding interval days and requiring now to
								// be strictly after the result means an interval of 7 shows the
								// guide again only once seven full days have passed since it last
								// appeared.
								Calendar cal = Calendar.getInstance();
								cal.set(
										Integer.valueOf(dialogDate.substring(0, 4)),	// 年
										Integer.valueOf(dialogDate.substring(4, 6)) - 1, // 月
										Integer.valueOf(dialogDate.substring(6, 8)),	// 日
										Integer.valueOf(dialogDate.substring(8, 10)),	// 時
										Integer.valueOf(dialogDate.substring(10, 12)),// 分
										Integer.valueOf(dialogDate.substring(12, 14)) // 秒
								);
								// 年月日を加算する
								cal.add(Calendar.DATE, interval);
								if(nowDate.after(cal.getTime())) {
									isDisplayDialog = true;
								} else {
									isDisplayDialog = false;
								}
							}

							if(isDisplayDialog) {
								// ダイアログの表示
								showOtpGuideDialog(nowDate);
							}
						}
					}

				}

			} else {
				// Later passes: a user-requested reload runs DetailUpdateManager, whose
				// loadListener redraws and closes the cycle when it reports back; otherwise the
				// screen is redrawn from data already in memory.
				if(indicatorRequested) {
					// 明細更新を実行
					DetailUpdateManager manager = new DetailUpdateManager(
							this, IDPWRegisterPrActivity.SIGN_KEY);
					manager.callback = loadListener;
					manager.showProgress = progressEnabled;
					manager.startDetailUpdate();
				} else {
					loadAccountData();
				}
			}
			// viewId is cleared after either branch, so an "otp" value suppresses the guide for
			// this one pass only.
			application.viewId = "";
			break;
		case LOAD_STEP_RELOAD:
			loadStep = LOAD_STEP_RELOAD;
			
			// アカウント情報を読み込み
			AccountLoader loader = new AccountLoader(TopPrActivity.this);

			loader.retryEnabled = progressEnabled;
			loader.callback = new AccountLoader.StatusCallback() {
				@Override
				public void onResult(int loadCode) {
					// 画面読込ステップを次へ
					if(AccountLoader.RESULT_LOADED != loadCode) {
						loadStep = LOAD_STEP_INITIAL;
					}
					runLoadStep(); // 次ステップ開始
				}
			};
			loader.fetchAccount();
			break;
		// INITIAL falls through into default, and DONE or any other unlisted value lands there
		// too: the pull indicator stops, both request flags are cleared, swipe stays off and the
		// spin stops. Returning skips the increment, so loadStep keeps its value.
		case LOAD_STEP_INITIAL:
			loadStep = LOAD_STEP_INITIAL;
		default:
			swipeRefresh.setRefreshing(false);
			indicatorRequested = false;
			swipeRefresh.setEnabled(false);
			progressEnabled = false;
			animateIndicator(false);
			return; // 画面読込終了
		}
		// Shared by the IB_UPDATE and RELOAD branches; it depends on the step constants staying
		// consecutive as laid out at their declarations.
		loadStep++;
	}

	/**
	 * アカウント情報を読み込み、画面に反映する
	 *
	 * @return 読込結果
	 */
	public final boolean loadAccountData() {
		// SDKデータからアカウント情報を取得
		Map<String, Object> accountData = application.accountData;
		// Every string value taken from these maps is encrypted; each is decrypted with the
		// session and encryption keys held by the application before it is shown or summed.
		Map<String, String> normal = (Map<String, String>)accountData.get("NORMAL_ACCOUNT_INFO");
		Map<String, String> fixed = (Map<String, String>)accountData.get("FIXED_ACCOUNT_INFO");
		ArrayList<Map<String, String>> fundingList = (ArrayList<Map<String, String>>)accountData.get("FUNDING_ACCOUNT_LIST");
		ArrayList<Map<String, String>> housingList = (ArrayList<Map<String, String>>)accountData.get("HOUSINGLOAN_LIST");
		ArrayList<Map<String, String>> purposeList = (ArrayList<Map<String, String>>)accountData.get("PURPOSELOAN_LIST");
		ArrayList<Map<String, String>> cardList = (ArrayList<Map<String, String>>)accountData.get("CARDLOAN_LIST");

		String encryptionKey = application.encryptionKey;
		String sessionKey = application.sessionKey;

		Map<String, String> maxMinYM = null;

		DatabaseHelper helper = null;
		SQLiteDatabase db = null;
		try {
			// データベースの収支情報から年月の最大値と最小値を取得
			helper = new DatabaseHelper(TopPrActivity.this);
			db = helper.getReadableDatabase();
			// Treats the first six characters of TORIHIKI_DATE as yyyyMM and returns the newest
			// and oldest stored month. An aggregate query without GROUP BY returns exactly one
			// row, with nulls when the table is empty, so maxMinYM is filled whenever the query
			// runs and empty data is handled by the null check before the tabs are built.
			final String sql = "SELECT MAX(SUBSTR(TORIHIKI_DATE,1,6)) AS maxYM, MIN(SUBSTR(TORIHIKI_DATE,1,6)) AS minYM FROM FLUID_DETAIL_INFO ORDER BY SUBSTR(TORIHIKI_DATE,1,6) DESC";
			SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				maxMinYM = new HashMap<String, String>();
				maxMinYM.put("maxYM", cursor.getString(0));
				maxMinYM.put("minYM", cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			// パラメータの準備
			String contact = getResources().getString(R.string.system_err);

			// メッセージダイアログの表示
			new MessageDialog(TopPrActivity.this).showFormattedMessage(
					R.array.msg_903, true, contact);
			// Any failure opening or querying the database shows the msg_903 system error and
			// stops a running spin; returning false leaves every balance, view and loadStep as
			// they were before this call.
			if (indicatorAnimating) {
				animateIndicator(false);
				indicatorAnimating = false;
			}
			return false;
		} finally {
			if (helper != null) {
				// Closing through the helper in finally releases the database on both the success
				// and the error path.
				helper.closeDatabase(db);
			}
		}

		// 未読件数表示
		updateNoticeBadge(true);

		// 取得した口座情報をTop画面に設定
		CommonUtil.resetCache(this);

		// The ordinary balance is only formatted, never shortened, while the other amounts go
		// through formatBalance and are cut after 11 characters. Normal, fixed and foreign
		// balances fall back to the NO_DATA text when empty; investment, funding and loan amounts
		// may stay empty, and updateBalanceRow then shows their none views.
		normalBalance = CommonUtil.formatAmount(HashUtil.decryptAes(normal.get("NORMAL_ACCOUNT_BALANCE"), sessionKey, encryptionKey));
		if("".equals(normalBalance)) {
			normalBalance = getResources().getString(R.string.NO_DATA);
		}
		fixedBalance = formatBalance(HashUtil.decryptAes(fixed.get("FIXED_ACCOUNT_BALANCE"), sessionKey, encryptionKey));
		if("".equals(fixedBalance)) {
			fixedBalance = getResources().getString(R.string.NO_DATA);
		}
		investmentBalance = formatBalance(HashUtil.decryptAes((String) accountData.get("MARKET_VALUE_TOTAL"), sessionKey, encryptionKey));
		foreignDepositBalance = HashUtil.decryptAes((String) accountData.get("GAIKA_YOKIN_ZANDAKA_TOTAL_YEN"), sessionKey, encryptionKey);
		foreignDepositBalance = formatBalance(foreignDepositBalance);
		if("".equals(foreignDepositBalance)) {
			foreignDepositBalance = getResources().getString(R.string.NO_DATA);
		}
		foreignStatusFlag = HashUtil.decryptAes((String) accountData.get("GAIKA_STATUS_FLAG"), sessionKey, encryptionKey);
		
		// sumBalances returns "" for a null or empty list but "0" for a list whose entries all
		// decrypt to blanks, so those two cases reach formatBalance differently.
		fundingBalance = sumBalances(fundingList, "FUNDING_ACCOUNT_BALANCE");
		fundingBalance = formatBalance(fundingBalance);
		
		housingBalance = sumBalances(housingList, "H_BORROWED_BALANCE");
		housingBalance = formatBalance(housingBalance);
		purposeBalance = sumBalances(purposeList, "P_BORROWED_BALANCE");
		purposeBalance = formatBalance(purposeBalance);
		cardBalance = sumBalances(cardList, "C_BORROWED_BALANCE");
		cardBalance = formatBalance(cardBalance);

		// 非表示かどうかを復元
		SharedPreferences app = getSharedPreferences("appli_info", Context.MODE_PRIVATE);
		// invisible_balance holds "true" while amounts are masked. Seeding balancesHidden with it
		// and calling toggleBalances re-applies the saved state: "true" leads into the masking
		// branch, anything else into the showing branch, and both refill the TextViews from the
		// fields just set.
		String invisible = app.getString("invisible_balance", "");
		balancesHidden = Boolean.valueOf(invisible);
		toggleBalances();
		
		TextView updateText = (TextView) this.findViewById(R.id.updateText);
		// baseDatetime is read as yyyyMMddHHmmss and rewritten with the TOP_UPDATE_FORMAT pattern;
		// a blank value shows the NO_DATA text.
		String lastUpdate = application.baseDatetime;
		if(CommonUtil.isBlank(lastUpdate)) {
			lastUpdate = getResources().getString(R.string.NO_DATA);
		} else {
			lastUpdate = CommonUtil.formatDate(lastUpdate, "yyyyMMddHHmmss",
					getResources().getString(R.string.TOP_UPDATE_FORMAT));
		}
		updateText.setText(lastUpdate);

	    // 選択された_SharedPreferences取得
		SharedPreferences panel = resolvePreferences(PrefStore.PrefScope.APPLI_INFO);

		// 分割払いパネルの表示切替
		String installment = panel.getString("panel_installment", "");
		// The installment panel is visible by default, since an empty panel_installment counts as
		// shown; the panels below use Boolean.valueOf or parseBoolean alone, so they stay hidden
		// until their key holds "true".
		boolean showInstallment = installment.isEmpty() || Boolean.valueOf(installment);
		LinearLayout installmentView = (LinearLayout) this.findViewById(R.id.installmentView);
		if(showInstallment) {
			installmentView.setVisibility(View.VISIBLE);
		} else {
			installmentView.setVisibility(View.GONE);
		}
		
		// 投資信託パネルの表示切替
		boolean showInvest = Boolean.valueOf(panel.getString("panel_investment", ""));
		LinearLayout investView = (LinearLayout) this.findViewById(R.id.investmentView);
		if(showInvest) {
			investView.setVisibility(View.VISIBLE);
		} else {
			investView.setVisibility(View.GONE);
		}

		// 外貨預金パネルの表示切替
		boolean showGaika = Boolean.parseBoolean(panel.getString("panel_gaika", ""));
		LinearLayout gaikaView = (LinearLayout) this.findViewById(R.id.foreignDepositView);
		if(showGaika) {
			gaikaView.setVisibility(View.VISIBLE);
		} else {
			gaikaView.setVisibility(View.GONE);
		}

		// 住宅ローンパネルの表示切替
		boolean showHousing = Boolean.valueOf(panel.getString("panel_housing", ""));
		LinearLayout housingView = (LinearLayout) this.findViewById(R.id.housingView);
		if(showHousing) {
			housingView.setVisibility(View.VISIBLE);
		} else {
			housingView.setVisibility(View.GONE);
		}
		
		// カードローンパネルの表示切替
		boolean showCard = Boolean.valueOf(panel.getString("panel_card", ""));
		LinearLayout cardView = (LinearLayout) this.findViewById(R.id.cardView);
		if(showCard) {
			cardView.setVisibility(View.VISIBLE);
		} else {
			cardView.setVisibility(View.GONE);
		}
		
		// マイカーローンパネルの表示切替
		boolean showPurpose = Boolean.valueOf(panel.getString("panel_purpose", ""));
		LinearLayout purposeView = (LinearLayout) this.findViewById(R.id.purposeView);
		if(showPurpose) {
			purposeView.setVisibility(View.VISIBLE);
		} else {
			purposeView.setVisibility(View.GONE);
		}

		// ステージの表示切替
		String stage = HashUtil.decryptAes((String) accountData.get("STAGE"), sessionKey, encryptionKey);
		int stageResource = 0;
		ImageView stageImage = (ImageView) this.findViewById(R.id.stageImage);
		if("プラチナ".equals(stage)) {
			switch (panel.getString("panel_charactor", "")) {
			case "Fukumomo":
				stageResource = R.drawable.stage_platium_fukumomo;
				break;
			case "Tamaru":
				stageResource = R.drawable.stage_platium_tamaru;
				break;
			default:
				stageResource = R.drawable.stage_platium_none;
			}
		} else if("ゴールド".equals(stage)) {
			switch (panel.getString("panel_charactor", "")) {
			case "Fukumomo":
				stageResource = R.drawable.stage_golden_fukumomo;
				break;
			case "Tamaru":
				stageResource = R.drawable.stage_golden_tamaru;
				break;
			default:
				stageResource = R.drawable.stage_golden_none;
			}
		} else if("シルバー".equals(stage)) {
			switch (panel.getString("panel_charactor", "")) {
			case "Fukumomo":
				stageResource = R.drawable.stage_silver_fukumomo;
				break;
			case "Tamaru":
				stageResource = R.drawable.stage_silver_tamaru;
				break;
			default:
				stageResource = R.drawable.stage_silver_none;
			}
		} else if("ブロンズ".equals(stage)) {
			switch (panel.getString("panel_charactor", "")) {
			case "Fukumomo":
				stageResource = R.drawable.stage_bronze_fukumomo;
				break;
			case "Tamaru":
				stageResource = R.drawable.stage_bronze_tamaru;
				break;
			default:
				stageResource = R.drawable.stage_bronze_none;
			}
		} else {
			switch (panel.getString("panel_charactor", "")) {
			case "Fukumomo":
				stageResource = R.drawable.stage_none_fukumomo;
				break;
			case "Tamaru":
				stageResource = R.drawable.stage_none_tamaru;
				break;
			default:
				stageResource = R.drawable.stage_none_none;
			}
		}
		stageImage.setImageResource(stageResource);
		
		// 無料回数の表示切替
		String freeCount = HashUtil.decryptAes((String) accountData.get("ATM_FREE_COUNT"), sessionKey, encryptionKey);
		// Blank decrypted counts fall back to the TOP_ATM_FREE_COUNT and TOP_TRANSFER_FREE_COUNT
		// texts; the same variable is then reused for the transfer count.
		if (freeCount == null || freeCount.length() == 0) {
			freeCount = getResources().getString(R.string.TOP_ATM_FREE_COUNT);
		}
		TextView atmFreeCount = (TextView) this.findViewById(R.id.atmFreeCount);
		atmFreeCount.setText(freeCount);
		freeCount = HashUtil.decryptAes((String) accountData.get("TRANSFER_FREE_COUNT"), sessionKey, encryptionKey);
		if (freeCount == null || freeCount.length() == 0) {
			freeCount = getResources().getString(R.string.TOP_TRANSFER_FREE_COUNT);
		}
		TextView transferFreeCount = (TextView) this.findViewById(R.id.transferFreeCount);
		transferFreeCount.setText(freeCount);

		//// VIEWのタブレイアウト生成 ////
		// タブに表示する年月の取得と年月数算出
		String endYM = maxMinYM.get("maxYM");
		String beginYM = maxMinYM.get("minYM");
		// With no stored statements both bounds become the current month, so exactly one tab is
		// built.
		if(null == endYM || null == beginYM) {
			Calendar cal = Calendar.getInstance();
			endYM = String.format(Locale.JAPAN, "%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			beginYM = endYM;
		}
		// Each yyyyMM value is split with integer arithmetic: dividing by 100 gives the year, the
		// remainder gives the month.
		int endY	= (int)(Long.parseLong(endYM) / 100);
		int endM	= (int)(Long.parseLong(endYM) % 100);
		int beginY	= (int)(Long.parseLong(beginYM) / 100);
		int beginM	= (int)(Long.parseLong(beginYM) % 100);
		String months = "1";
		// The same args array, holding one month plus the begin year and month, is built once and
		// handed to every tab; only the tab title changes from month to month.
		String[] args = new String[] {months, String.valueOf(beginY), String.valueOf(beginM)};
		// Counts months inclusively. Example: begin month 11 of year Y and end month 2 of year Y+1
		// give 1 × 12 − 11 + 2 + 1 = 4 tabs, for months 11, 12, 1 and 2.
		int tabNums = (endY - beginY) * 12 - beginM + endM + 1; 

		final FragmentPagerItems.Creator pagerTabs = FragmentPagerItems.with(this);

		// タブを登録
		Calendar cal = new GregorianCalendar();
		// Starting on day 1 keeps every monthly step on a valid date; each title is formatted
		// before the calendar moves on to the next month.
		cal.set(beginY, beginM - 1, 1);
		for(int i = 0; i < tabNums; i++) {
			String title = String.format(Locale.JAPAN, "%04d年%d月", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			Bundle param = DetailListFragment.newInstance(args);
			FragmentPagerItem tab = FragmentPagerItem.of(title, 1.0f, DetailListFragment.class, param);
			pagerTabs.add(tab);
			cal.add(Calendar.MONTH, 1);
		}

		// ページャーとタブレイアウトを生成し、関連付けする
		final FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(this.getSupportFragmentManager(), pagerTabs.create());
		final ViewPager pager = (ViewPager) findViewById(R.id.listViewpager);
		// The adapter has to be attached before a page is selected; the following
		// setCurrentItem(tabNums) is one past the last index, which ViewPager clamps to the last
		// page, the newest month.
		pager.setAdapter(pagerAdapter);
		// 初期タブ選択状態設定(一番右を選択)
		pager.setCurrentItem(tabNums);
		// タブレイアウトを生成し、関連付け
		SmartTabLayout tabLayout = (SmartTabLayout) this.findViewById(R.id.lineTab);
		tabLayout.setViewPager(pager);

		// Posting defers the resize until the pager has been laid out, so the row, tab and scroll
		// heights read by resizeDetailLayout are measured values.
		pager.post(new Runnable() {
			@Override
			public void run() {
				resizeDetailLayout(TopPrActivity.this, pager, pagerAdapter);
			}
		});

		// ページャーのリスナーを設定
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

				// The argument is the pager's scroll state, and 0 equals
				// ViewPager.SCROLL_STATE_IDLE, so the resize runs once a page change has settled
				// rather than during the swipe.
				if(position == 0){
					final ExtendedScrollView scrollView = (ExtendedScrollView) findViewById(R.id.topScroll);
					ViewPager pagerView = (ViewPager) findViewById(R.id.listViewpager);
					FragmentPagerItemAdapter pagerAdapter = (FragmentPagerItemAdapter)(pagerView.getAdapter());
					// 詳細レイアウトの高さを合わせ、スクロール位置を調整する
					resizeDetailLayout(TopPrActivity.this, pagerView, pagerAdapter);
					// Posted so the scroll position is read after the resized layout is applied;
					// if the list's top lies above the visible area, the view scrolls back so the
					// newly chosen month starts at its first row.
					scrollView.post(new Runnable() {
						@Override
						public void run() {

							//configure the scrollview
							int scrollY = scrollView.getScrollY();
							LinearLayout linearLayout = (LinearLayout) findViewById(R.id.detailLayout);
							int relativeTop = linearLayout.getTop();
							if (relativeTop < scrollY) {
								scrollView.scrollTo(0, relativeTop);
							}
						}
					});
				}
			}
		});


		// スライダーを初期化
		SliderLayout slider = (SliderLayout) this.findViewById(R.id.top_banner);
		ImageButton closeBtn = (ImageButton) this.findViewById(R.id.bannerCloseButton);
		// Banner and close button start hidden and are made visible only when a banner is actually
		// drawn below.
		slider.setVisibility(View.GONE);
		closeBtn.setVisibility(View.GONE);
		
		SharedPreferences appli = this.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
		boolean display = true;
		// top_banner_close_date is yyyyMMdd. Once it is set, a blank or non-numeric interval keeps
		// the banner hidden; otherwise both dates are cut to midnight and the banner stays hidden
		// while the last active day is before close day plus interval. Example: interval 3 hides
		// it on the close day and the next two days and shows it again from the third day after.
		String closed = appli.getString("top_banner_close_date", "");
		if(!CommonUtil.isBlank(closed)) {
			// インターバル日数
			String intervalStr = application.topBannerDayIntervals;
			int interval = 0;
			if(CommonUtil.isBlank(intervalStr) || !CommonUtil.isNumeric(intervalStr)) {
				display = false;
			} else {
				interval = Integer.parseInt(intervalStr);
				java.util.Date nowDate = application.lastActiveDate;
				Calendar nowDateCwl = Calendar.getInstance();
				nowDateCwl.setTime(nowDate);
				nowDateCwl.set(Calendar.HOUR_OF_DAY, 0);
				nowDateCwl.clear(Calendar.MINUTE);
				nowDateCwl.clear(Calendar.SECOND);
				nowDateCwl.clear(Calendar.MILLISECOND);

				Calendar closedDate = Calendar.getInstance();
				int year = Integer.parseInt(closed.substring(0, 4));
				int month = Integer.parseInt(closed.substring(4, 6)) - 1; // Calendarクラスの月は0-11であるため-1
				int date = Integer.parseInt(closed.substring(6, 8));
				closedDate.set(Calendar.YEAR, year);
				closedDate.set(Calendar.MONTH, month);
				closedDate.set(Calendar.DATE, date);
				closedDate.set(Calendar.HOUR_OF_DAY, 0);
				closedDate.clear(Calendar.MINUTE);
				closedDate.clear(Calendar.SECOND);
				closedDate.clear(Calendar.MILLISECOND);
				closedDate.add(Calendar.DATE, interval);

				if(nowDateCwl.before(closedDate)) {
					display = false;
				}
			}
		}

		if(display) {
			ArrayList<Map<String, String>> list = application.topBannerList;
			if (!CommonUtil.isEmptyList(list)) {
				// Only the first three banners take part; blank or non-numeric probabilities count
				// as 0, and nothing is shown unless the three add up to exactly 100.
				int[] percentage = new int[3];
				String[] percentTmp = new String[3];
				for (int i = 0; i < Math.min(list.size(), 3); i++) {
					percentTmp[i] = list.get(i).get("TOP_BANNER_DISPLAY_PROBABILITY");
					if (!CommonUtil.isBlank(percentTmp[i]) && CommonUtil.isNumeric(percentTmp[i])) {
						percentage[i] = Integer.parseInt(percentTmp[i]);
					}
				}
				// 各パターンの確率の合計が100かどうか判定
				int total = 0;
				for (int i = 0; i < 3; i++) {
					total += percentage[i];
				}
				if (total == 100) {
					// バナー画像を抽出する
					Random rnd = new Random();
					// nextInt(100) yields 0 to 99, compared against running totals. Example: 50,
					// 30 and 20 pick the first banner for 0–49, the second for 50–79 and the third
					// for 80–99. The third branch is reached only when the third probability is
					// above 0, which needs a third list entry.
					int randomDraw = rnd.nextInt(100);
					Map<String, String> banner = null;
					if (randomDraw < percentage[0]) {
						banner = list.get(0);
					} else if (randomDraw < percentage[0] + percentage[1]) {
						banner = list.get(1);
					} else {
						banner = list.get(2);
					}

					// スライダーを準備
					slider = (SliderLayout) this.findViewById(R.id.top_banner);
					slider.setVisibility(View.VISIBLE);
					// Clearing first leaves only the freshly drawn banner when loadAccountData
					// runs more than once.
					slider.removeAllSliders();

					// スライダーに画像を追加
					BaseSliderView sliderView = new DefaultSliderView(this);
					sliderView.image(banner.get("TOP_BANNER_IMAGE_URL"));
					sliderView.setScaleType(BaseSliderView.ScaleType.Fit); // 画像をViewのサイズに合わせる
					sliderView.setOnSliderClickListener(new TopBannerLinkListener(this));
					Bundle bundle = new Bundle();
					sliderView.bundle(bundle);
					bundle.putString("TOP_BANNER_LINK_URL", banner.get("TOP_BANNER_LINK_URL"));
					slider.addSlider(sliderView);

					// ページ切替設定
					slider.setPagerTransformer(false, new BannerPageTransformer(this));

					// インジケータを非表示
					slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

					// クローズボタンの表示
					closeBtn = (ImageButton) this.findViewById(R.id.bannerCloseButton);
					closeBtn.setVisibility(View.VISIBLE);
					closeBtn.setOnClickListener(new BannerCloseListener(this));
				}
			}
		}

		// インジケータアニメーションの停止
		if (indicatorAnimating) {
			// Ends the spin started by the indicator button once the redraw is complete, matching
			// what the error path does before it returns.
			animateIndicator(false);
			indicatorAnimating = false;
		}
		
		// ヘッダーパネルを設定
		final TextView textName = (TextView) this.findViewById(R.id.user_name);
		final TextView textLabel = (TextView) this.findViewById(R.id.user_name_label);
		final String userName = HashUtil.decryptAes((String) accountData.get("USER_NAME"), sessionKey, encryptionKey);
		ViewTreeObserver vto = textLabel.getViewTreeObserver();
		// The name needs the label's measured width, so it is set during the first global layout
		// pass and the listener then removes itself. Maximum name width is the parent's inner
		// width minus the label width: a 320 px inner width and a 100 px label leave 220 px.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				LinearLayout parent = (LinearLayout) textName.getParent();
				int width = parent.getWidth() - (parent.getPaddingLeft() + parent.getPaddingRight());
				textName.setMaxWidth(width - textLabel.getWidth());
				textName.setText(userName);
				textLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		TextView textBranch = (TextView) this.findViewById(R.id.normal_account_branch);
		// Branch and account number go straight into their views; toggleBalances never touches
		// them, so masking leaves them visible.
		textBranch.setText(HashUtil.decryptAes(normal.get("NORMAL_BRANCH"), sessionKey, encryptionKey));
		TextView textNo = (TextView) this.findViewById(R.id.normal_account_no);
		textNo.setText(HashUtil.decryptAes(normal.get("NORMAL_ACCOUNT_NUMBER"), sessionKey, encryptionKey));
		TextView stageText = (TextView) this.findViewById(R.id.menuMyStageText);
		// An empty stage shows the fixed text なし in the drawer in place of a blank.
		if(stage.length() > 0) {
		    stageText.setText(stage);
		} else {
		    stageText.setText("なし");
		}

		return true;
	}

	// ワンタイムパスワード画面を開く
	public static void openOtpScreen(TopPrActivity at) {
		// 利用状況を取得
		SharedPreferences appInfo = at.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
		
		// An empty otp_use_key means no OTP is registered and the registration screen slides in;
		// otherwise the issue screen opens for result under code 800, which handleActivityResult
		// answers with a badge refresh.
		if(appInfo.getString("otp_use_key", "").isEmpty()) {
			// ワンタイムパスワード未登録の場合
			Intent intent = new Intent(at, OtpRegisterActivity.class);
			at.startActivity(intent);
			at.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
		} else {
			// ワンタイムパスワード登録済の場合
			Intent intent = new Intent(at, OtpIssueActivity.class);
			at.startActivityForResult(intent, 800);
			at.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 未読件数表示Viewの表示更新を行う
	 *
	 * @param isAnime アニメーション有無
	 */
	public final void updateNoticeBadge(Boolean isAnime) {
		ImageView badgeImage = (ImageView) findViewById(R.id.badgeImage);

		SharedPreferences prefs = resolvePreferences(PrefStore.PrefScope.APPLI_INFO);
		// Reads the same notice_updated flag the notice button clears; isAnime only controls the
		// shake, while visibility follows the flag either way. loadAccountData passes true and
		// handleActivityResult passes false.
		boolean updated = Boolean.valueOf(prefs.getString("notice_updated", ""));
		if(updated) {
			// 未読件数を表示
			badgeImage.setVisibility(View.VISIBLE);
			if(isAnime) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_shake);
				badgeImage.startAnimation(animation);
			}
		} else {
			// 未読件数を非表示にする
			badgeImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Until coach_read_flg is "true" every touch on this activity's window is consumed without
		// dispatching, so the screen behind the coach marks cannot be used.
		SharedPreferences init = resolvePreferences(PrefStore.PrefScope.INIT_INFO);
		String checked = init.getString("coach_read_flg", "");
		if(!Boolean.valueOf(checked)) {
			return true;
		}

		// Events carrying more than one pointer are consumed without dispatching, which keeps the
		// screen to single-finger input.
		int count = ev.getPointerCount();    // マルチタッチの数を取得する。

		// マルチッチはできないようにする。
		if( count > 1 ) {
			return true;
		}

		// An IllegalArgumentException thrown during normal dispatch is caught and the event is
		// still reported as handled.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		return true;

	}

	/**
	 * 別のアクティビティからの返却情報を処理する
	 *
	 * @param requestCode
	 *            発行元のリクエストコード
	 * @param resultCode
	 *            発行元の結果コード
	 * @param data
	 *            発行元から受け取ったデータ
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// アプリがバックグラウンドの場合は処理しない
		if(application.inBackground) {
			// Results that arrive while application.inBackground is set are dropped entirely, memo
			// edits and panel changes included.
			return;
		}

		// Routing by request code: 600 restarts the screen on RESULT_OK and otherwise does
		// nothing; 700 and 800 fall through to the badge refresh; 500 with RESULT_OK applies a
		// memo edit and returns, while 500 with any other result also reaches the badge refresh;
		// all other codes are ignored.
		if(requestCode != 500) {
			if(requestCode == 600) {
				if(Activity.RESULT_OK == resultCode) {
					// パネル設定変更後、画面を再生成する
					finish();
					startActivity(new Intent(this, TopPrActivity.class));
				}
				return;
			}
			if(requestCode != 700 && requestCode != 800) {
				return;
			}
		} else if(Activity.RESULT_OK == resultCode) {
			// 明細のメモ変更を反映する
			int position		= data.getIntExtra("POSITION_RETURN", 0);
			String returnMemo		= data.getStringExtra("MEMO_RETURN");
			ViewPager pager				= (ViewPager)findViewById(R.id.listViewpager);
			int selectedPosition		= pager.getCurrentItem();
			FragmentPagerItemAdapter adapter	= ((FragmentPagerItemAdapter)pager.getAdapter());
			DetailListFragment fragment	= (DetailListFragment)adapter.getPage(selectedPosition);
			TopDetailListAdapter.DetailItem updateItem = fragment.items.get(position);
			updateItem.memo = returnMemo;
			fragment.items.set(position,updateItem);
			fragment.adapter.clear();
			fragment.adapter.addAll(fragment.items);
			fragment.adapter.notifyDataSetChanged();
			return;
		}

		// 未読件数表示を更新
		updateNoticeBadge(false);
		// Reached for codes 700 and 800 and for 500 without RESULT_OK; the badge is refreshed
		// without the shake animation.
		CommonUtil.resetCache(this);
	}

	/**
	 * リスト内の残高の合計を取得する
	 *
	 * @param list 対象リスト
	 * @param key リスト内のサマリキー
	 * @return サマリの合計値
	 */
	public final String sumBalances(ArrayList<Map<String, String>> list, String key) {
		// Decrypts the amount under key in every entry and adds it as a long; blank values are
		// skipped and a non-numeric one makes Long.valueOf throw NumberFormatException. Example:
		// entries decrypting to "1000", "" and "2500" return "3500".
		String encryptionKey	= application.encryptionKey;
		String sessionKey		= application.sessionKey;
		long asset = 0L;
		
		if(CommonUtil.isEmptyList(list)) {
			return "";
		} else {
			String amount = "";
			for (Map<String, String> entry : list) {
				amount = HashUtil.decryptAes(entry.get(key), sessionKey, encryptionKey);
				if(null != amount && !amount.isEmpty()) {
					asset += Long.valueOf(amount);
				}
			}
		}

		return String.valueOf(asset);
	}

	/**
	 * 残高の表示／非表示を切り替える
	 *
	 */
	public final void toggleBalances() {
		// Each call first writes the current field values into the TextViews, then masks or shows
		// them according to balancesHidden and inverts it. Masking hides every amount, yen label
		// and none view and shows the masked text; showing restores amounts, with the funding,
		// investment and loan rows going through updateBalanceRow and the foreign row following
		// foreignStatusFlag.
		ImageButton btnInvisible = (ImageButton) this.findViewById(R.id.invisibleButton);
		TextView nBalance = (TextView) this.findViewById(R.id.balanceText);
		TextView nYen = (TextView) this.findViewById(R.id.yenLabel);
		TextView nInvisible = (TextView) this.findViewById(R.id.balanceInvisibleText);
		nBalance.setText(normalBalance);

		TextView fBalance = (TextView) this.findViewById(R.id.fixedBalanceText);
		TextView fYen = (TextView) this.findViewById(R.id.fixedYenLabel);
		TextView fInvisible = (TextView) this.findViewById(R.id.fixedBalanceInvisibleText);
		fBalance.setText(fixedBalance);

		TextView fnBalance = (TextView) this.findViewById(R.id.fundingtBalanceText);
		TextView fnYen = (TextView) this.findViewById(R.id.fundingtBalanceYen);
		TextView fnInvisible = (TextView) this.findViewById(R.id.fundingBalanceInvisibleText);
		fnBalance.setText(fundingBalance);
		TextView fnNone = (TextView) this.findViewById(R.id.fundingtNone);

		TextView iBalance = (TextView) this.findViewById(R.id.investmentBalanceText);
		TextView iYen = (TextView) this.findViewById(R.id.investmentBalanceYen);
		TextView iInvisible = (TextView) this.findViewById(R.id.investmentBalanceInvisibleText);
		iBalance.setText(investmentBalance);
		TextView iNone = (TextView) this.findViewById(R.id.investmentNone);

		TextView gBalance = (TextView) this.findViewById(R.id.foreignDepositBalanceText);
		TextView gYen = (TextView) this.findViewById(R.id.foreignDepositBalanceYen);
		TextView gInvisible = (TextView) this.findViewById(R.id.foreignDepositBalanceInvisibleText);
		gBalance.setText(foreignDepositBalance);
		TextView gNone = (TextView) this.findViewById(R.id.foreignDepositNone);

		TextView hBalance = (TextView) this.findViewById(R.id.housingBalanceText);
		TextView hYen = (TextView) this.findViewById(R.id.housingBalanceYen);
		TextView hInvisible = (TextView) this.findViewById(R.id.housingBalanceInvisibleText);
		hBalance.setText(housingBalance);
		TextView hNone = (TextView) this.findViewById(R.id.housingNone);

		TextView cBalance = (TextView) this.findViewById(R.id.cardBalanceText);
		TextView cYen = (TextView) this.findViewById(R.id.cardBalanceYen);
		TextView cInvisible = (TextView) this.findViewById(R.id.cardBalanceInvisibleText);
		cBalance.setText(cardBalance);
		TextView cNone = (TextView) this.findViewById(R.id.cardNone);

		TextView pBalance = (TextView) this.findViewById(R.id.purposeBalanceText);
		TextView pYen = (TextView) this.findViewById(R.id.purposeBalanceYen);
		TextView pInvisible = (TextView) this.findViewById(R.id.purposeBalanceInvisibleText);
		pBalance.setText(purposeBalance);
		TextView pNone = (TextView) this.findViewById(R.id.purposeNone);

		// The eye icon is resolved from theme attributes, so the image follows whichever panel
		// theme setupScreen applied.
		TypedValue typedValue = new TypedValue();
		if(balancesHidden) {
			// 非表示にする場合
			nBalance.setVisibility(TextView.GONE);
			nYen.setVisibility(TextView.GONE);
			nInvisible.setVisibility(TextView.VISIBLE);
			fBalance.setVisibility(TextView.GONE);
			fYen.setVisibility(TextView.GONE);
			fInvisible.setVisibility(TextView.VISIBLE);
			fnBalance.setVisibility(TextView.GONE);
			fnYen.setVisibility(TextView.GONE);
			fnInvisible.setVisibility(TextView.VISIBLE);
			fnNone.setVisibility(TextView.GONE);
			iBalance.setVisibility(TextView.GONE);
			iYen.setVisibility(TextView.GONE);
			iInvisible.setVisibility(TextView.VISIBLE);
			iNone.setVisibility(TextView.GONE);
			gBalance.setVisibility(TextView.GONE);
			gYen.setVisibility(TextView.GONE);
			gInvisible.setVisibility(TextView.VISIBLE);
			gNone.setVisibility(TextView.GONE);
			hBalance.setVisibility(TextView.GONE);
			hYen.setVisibility(TextView.GONE);
			hInvisible.setVisibility(TextView.VISIBLE);
			hNone.setVisibility(TextView.GONE);
			cBalance.setVisibility(TextView.GONE);
			cYen.setVisibility(TextView.GONE);
			cInvisible.setVisibility(TextView.VISIBLE);
			cNone.setVisibility(TextView.GONE);
			pBalance.setVisibility(TextView.GONE);
			pYen.setVisibility(TextView.GONE);
			pInvisible.setVisibility(TextView.VISIBLE);
			pNone.setVisibility(TextView.GONE);
			// The visibleImage icon appears while amounts are masked, and balancesHidden becomes
			// false so the next call shows them again.
			getTheme().resolveAttribute(R.attr.visibleImage, typedValue, true); 
			btnInvisible.setImageResource(typedValue.resourceId);
			balancesHidden = false;
		} else {
			// 表示にする場合
			nBalance.setVisibility(TextView.VISIBLE);
			nYen.setVisibility(TextView.VISIBLE);
			nInvisible.setVisibility(TextView.GONE);
			fBalance.setVisibility(TextView.VISIBLE);
			fYen.setVisibility(TextView.VISIBLE);
			fInvisible.setVisibility(TextView.GONE);
			updateBalanceRow(fnBalance, fnYen, fnNone);
			fnInvisible.setVisibility(TextView.GONE);
			updateBalanceRow(iBalance, iYen, iNone);
			iInvisible.setVisibility(TextView.GONE);
			// "0" shows the no-contract label, "1" shows the amount, "3" shows a forced 0, and "2"
			// or any unmatched flag leaves status at 3 or -1, both of which reach the maintenance
			// label in the default branch.
			int status = -1;
			switch(foreignStatusFlag) {
			case "0" :
				status = 0;
				break;
			case "1" :
				status = 1;
				break;
			case "3" :
				status = 2;
				break;
			case "2" :
				status = 3;
				break;
			}
			switch(status) {
			case 0: // 外貨預金契約無し
				gBalance.setVisibility(TextView.INVISIBLE);
				gYen.setVisibility(TextView.GONE);
				gNone.setText(getResources().getString(R.string.TOP_NO_CONTRACT_GAIKA_LABEL));
				gNone.setVisibility(TextView.VISIBLE);
				break;
			case 1: // 通常外貨預金契約有り
				gBalance.setVisibility(TextView.VISIBLE);
				gYen.setVisibility(TextView.VISIBLE);
				gNone.setVisibility(TextView.GONE);
				break;
			case 2: // 残高0で表示
				// Overrides the text that was set from foreignDepositBalance at the top of this
				// method.
				gBalance.setText("0");
				gBalance.setVisibility(TextView.VISIBLE);
				gYen.setVisibility(TextView.VISIBLE);
				gNone.setVisibility(TextView.GONE);
				break;
			default: // 外貨預金メンテナンス中
				gBalance.setVisibility(TextView.INVISIBLE);
				gYen.setVisibility(TextView.GONE);
				gNone.setText(getResources().getString(R.string.MAINTENANCE_LABEL));
				gNone.setVisibility(TextView.VISIBLE);
				break;
			}
			gInvisible.setVisibility(TextView.GONE);
			updateBalanceRow(hBalance, hYen, hNone);
			hInvisible.setVisibility(TextView.GONE);
			updateBalanceRow(cBalance, cYen, cNone);
			cInvisible.setVisibility(TextView.GONE);
			updateBalanceRow(pBalance, pYen, pNone);
			pInvisible.setVisibility(TextView.GONE);
			getTheme().resolveAttribute(R.attr.invisibleImage, typedValue, true); 
			btnInvisible.setImageResource(typedValue.resourceId);
			balancesHidden = true;
		}

		// 非表示かどうかを記録
		SharedPreferences app = resolvePreferences(PrefStore.PrefScope.APPLI_INFO);
		// Stores the state now on screen: after masking balancesHidden is false, so "true" is
		// saved; after showing it is true, so "false" is saved. loadAccountData reads this key
		// back on the next redraw.
		app.edit().putString("invisible_balance", String.valueOf(!balancesHidden)).commit();
	}

	/**
	 * 残高が空の場合、「-」の表示を設定する
	 *
	 * @param balance 残高表示View
	 * @param yen 円表示View
	 * @param none 「-」表示View
	 */
	public final void updateBalanceRow(TextView balance, TextView yen, TextView none) {
		// Only an empty text counts as missing, so "0" still shows as an amount. INVISIBLE keeps
		// the balance view's space in the row while the yen label is removed and the none view
		// shown.
		if(balance.getText().toString().equals("")) {
			// 残高が空の場合、「-」を表示
			balance.setVisibility(TextView.INVISIBLE);
			yen.setVisibility(TextView.GONE);
			none.setVisibility(TextView.VISIBLE);
		} else {
			// 残高がある場合、「-」を隠す
			balance.setVisibility(TextView.VISIBLE);
			yen.setVisibility(TextView.VISIBLE);
			none.setVisibility(TextView.GONE);
		}
	}

	/**
	 * アニメーションによる更新ボタン回転の開始／停止を実行する
	 *
	 * @param enabled 回転フラグ
	 */
	public final void animateIndicator(boolean enabled) {
		ImageButton btn = (ImageButton)findViewById(R.id.indicatorButton);
		// A new animation is built on every call. The pivot is the button centre in pixels, taken
		// from its current size, and turning from 360 to 0 degrees spins it counter-clockwise,
		// once every 2 seconds, until clearAnimation is called.
		RotateAnimation animation = new RotateAnimation(360f, 0f,
				btn.getWidth() / 2, btn.getHeight() / 2);
		animation.setDuration(2000); // 2秒に一回転する
		animation.setInterpolator(new LinearInterpolator()); // 等速回転
		animation.setRepeatCount(Animation.INFINITE); // 無限に繰り返す
		if(enabled) {
			// アニメーション開始
			btn.startAnimation(animation);
		} else {
			// アニメーション停止
			btn.clearAnimation();
		}
	}

	/**
	 * 残高を円表記に整形し、11文字を超える場合は切り詰める
	 *
	 * @param string 残高
	 * @return 切り詰め後残高
	 */
	public final String formatBalance(String string) {
		// Formats with CommonUtil.formatAmount, then keeps at most 11 characters: a 14-character
		// result becomes its first 11 followed by "...", while 11 characters or fewer pass through
		// unchanged.
		string = CommonUtil.formatAmount(string);
		if(string.length() > 11) {
			string = string.substring(0, 11) + "...";
		}
		return string;
	}

	@Override
	public void onBackPressed() {
		// ドロワーを閉じる
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back first closes an open drawer and stops there; only with the drawer closed does it
		// show AppliFinishDialog, and the default back handling is never called.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
			return;
		} else {
			AppliFinishDialog dialog = new AppliFinishDialog(this, 2);
			dialog.show();
		}
	}

	/**
	 * ワンタイムパスワード案内ダイアログの表示
	 */
	public final void showOtpGuideDialog(java.util.Date nowDate) {
		// メッセージの準備
		String message	= getResources().getStringArray(R.array.msg_045)[1];

		// 確認ダイアログを初期化
		final DefaultDialog dialog = new DefaultDialog(this);
		// The text is element 1 of the msg_045 array, and the dialog can be cancelled with back or
		// an outside tap.
		dialog.builder.setMessage(message);
		dialog.builder.setCancelable(true);

		// ポジティブボタンを設定
		String yes = getResources().getString(R.string.OTP_GUIDE_DIALOG_POSITIVE_BUTTON_LABEL);
		DialogInterface.OnClickListener okListener
		= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogObj,
					int whichButton) {
				// Dismisses first, then opens the OTP registration URL through CommonUtil.openUrl.
				dialog.dialog.dismiss();
				CommonUtil.openUrl(TopPrActivity.this,
					TopPrActivity.this.getResources().getString(R.string.IB_OTP_REGISTER_URL));
			}
		};
		dialog.builder.setPositiveButton(yes, okListener);

		// ネガティブボタンを設定
		String no = getResources().getString(R.string.OTP_GUIDE_DIALOG_NEGATIVE_BUTTON_LABEL);
		DialogInterface.OnClickListener refuseListener
		= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogObj,
					int whichButton) {
				dialog.dialog.dismiss();
				
			}
		};
		dialog.builder.setNegativeButton(no, refuseListener);

		SharedPreferences appli
		= getSharedPreferences("appli_info", Context.MODE_PRIVATE);
		// The display time is saved before the dialog appears and whatever button is pressed, so
		// the interval check in runLoadStep counts from the moment the guide was shown; format and
		// key match what runLoadStep parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String strNowDate = sdf.format(nowDate);
		SharedPreferences.Editor editor = appli.edit();
		editor.putString("otp_ guide_view_datetime", strNowDate);
		editor.commit();

		// ダイアログを表示
		dialog.show();
	}
	/**
	 * 引っ張って更新（スワイプは無効にしてあるため通常は呼ばれない）。更新ボタンと同じ手順で再読込する。
	 */
	@Override
	public void onRefresh() {
		// Unlike the indicator button it neither starts the spin nor sets indicatorAnimating; the
		// cycle is otherwise the same, starting at RELOAD, and the reset branch stops the pull
		// indicator.
		indicatorRequested = true;
		loadStep = LOAD_STEP_RELOAD;
		runLoadStep();
	}

	/**
	 * 明細リストの最下部までスクロールされたら、続きの明細を表示するリスナー
	 */
	public static class LoadMoreListener implements ExtendedScrollView.ScrollToBottomListener {
		/** トップ画面 */
		public final TopPrActivity activity;

		/**
		 * Created in setupScreen with this activity, which it keeps in the final activity field.
		 */
		public LoadMoreListener(TopPrActivity activity) {
			this.activity = activity;
		}
	}
}

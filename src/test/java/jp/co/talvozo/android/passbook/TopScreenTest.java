/*
 * Checks the top screen and the account list against the relay's contract data for
 * LoginTest.CONTRACT. It covers balances, user and branch fields, monthly statement tabs and
 * paging, refresh, hidden balances, drawer and header links, banners, coach marks, the OTP guide,
 * Back handling, and the account list's expanding product lists. The fields top and list hold the
 * screens under test; login(), reopen(), relaunch() and openList() replace them, and the text,
 * visibility and click helpers act on whichever is current. Expected figures come from the account
 * JSON through yen() and sum(), and month tabs are found through months(), so the tests follow the
 * data rather than fixed values.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.passbook.adapter.TopDetailListAdapter;
import app.screen.DetailListFragment;
import jp.co.talvozo.android.passbook.activity.*;
import jp.co.talvozo.android.passbook.application.ExtendedScrollView;
import jp.co.talvozo.android.passbook.component.CoachMarkDialog;

/**
 * The top screen and the account list: a logged-in user of the relay stand-in's contract;
 * every figure is compared with the stand-in's plain data.
 */
public class TopScreenTest extends AppTest {

    /**
     * The current top screen. Every reopen or relaunch replaces it with a new instance, so views
     * must be looked up again after them.
     */
    TopPrActivity top;
    /**
     * The account list that openList built last; null until the first openList.
     */
    AccountListActivity list;

    void login() {
        top = LoginTest.loggedIn(this);
    }

    /** A new top screen, as PanelEdit's restart makes one. */
    void reopen() {
        // A fresh TopPrActivity reads appli_info and the app's data again, which is how the tests
        // see stored flags and banner lists take effect.
        top = open(TopPrActivity.class, new Intent(app, TopPrActivity.class));
    }

    void openList() {
        // The list button on the current top screen starts the account list, which is then built
        // from that started intent.
        click(R.id.listViewButton);
        list = open(AccountListActivity.class, nextScreen(AccountListActivity.class));
    }

    void click(int id) {
        top.findViewById(id).performClick();
    }

    static String text(View view, int id) {
        // Works under any root view; the instance overloads pass the top or list window's decor
        // view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(top.getWindow().getDecorView(), id);
    }

    String listText(int id) {
        return text(list.getWindow().getDecorView(), id);
    }

    int visibility(int id) {
        return top.findViewById(id).getVisibility();
    }

    JSONObject account() {
        // Returns the contract's account JSON itself, so edits made through it change what the
        // next fetch returns, as the refresh checks rely on.
        return relay.contract(LoginTest.CONTRACT).account;
    }

    static String yen(Object plain) {
        // Formats a whole amount with grouping commas, for example "12345" to "12,345"; the value
        // must parse as a long, so an empty string throws.
        return String.format("%,d", Long.parseLong(plain.toString()));
    }

    String sum(String name, String key) throws Exception {
        // Adds up key over every row of the named array: rows of 1000 and 2500 give "3,500", and
        // an empty array gives "0".
        long sum = 0;
        JSONArray rows = account().getJSONArray(name);
        for (int i = 0; i < rows.length(); i++) {
            sum += Long.parseLong(rows.getJSONObject(i).getString(key));
        }
        return yen(sum);
    }

    /** The stand-in's balances, as shown: ordinary, fixed, installment, investment, foreign, housing, card, purpose. */
    String[] balances() throws Exception {
        // The order matches the view arrays in both the dashboard and the account list tests,
        // which compare by index.
        return new String[]{yen(account().get("NORMAL_ACCOUNT_BALANCE")),
                yen(account().getJSONObject("FIXED_ACCOUNT_INFO").get("FIXED_ACCOUNT_BALANCE")),
                sum("FUNDING_ACCOUNT_LIST", "FUNDING_ACCOUNT_BALANCE"), yen(account().get("MARKET_VALUE_TOTAL")),
                yen(account().get("GAIKA_YOKIN_ZANDAKA_TOTAL_YEN")), sum("HOUSINGLOAN_LIST", "H_BORROWED_BALANCE"),
                sum("CARDLOAN_LIST", "C_BORROWED_BALANCE"), sum("PURPOSELOAN_LIST", "P_BORROWED_BALANCE")};
    }

    SharedPreferences appli() {
        return app.getSharedPreferences("appli_info", 0);
    }

    int requestCode() {
        // Takes the next activity started for a result off the shadow's queue, so each call
        // consumes one start; call it right after the click that caused it.
        return shadowOf(top).getNextStartedActivityForResult().requestCode;
    }

    ViewPager pager() {
        return top.findViewById(R.id.listViewpager);
    }

    /** Selects a month tab and returns its list. */
    DetailListFragment tab(int index) {
        // Idling the main looper lets the pager attach the selected fragment before the adapter's
        // page is read.
        pager().setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        return (DetailListFragment) ((FragmentPagerItemAdapter) pager().getAdapter()).getPage(index);
    }

    /** The stand-in's statement rows per month (yyyyMM). */
    TreeMap<String, Integer> months() {
        // Counts statement rows under the first six characters of TORIHIKI_DATE; the TreeMap keeps
        // months ascending, which matches the tab order. Two rows in one month give that month a
        // count of 2.
        TreeMap<String, Integer> months = new TreeMap<>();
        for (JSONObject row : relay.contract(LoginTest.CONTRACT).statement) {
            months.merge(row.optString("TORIHIKI_DATE").substring(0, 6), 1, Integer::sum);
        }
        return months;
    }

    DetailListFragment monthTab(String month) {
        // headMap(month, true) holds the months up to and including month, so its size minus one
        // is that month's tab index; with three months, the second maps to index 1.
        return tab(months().headMap(month, true).size() - 1);
    }

    static int realRows(DetailListFragment list) {
        // Items with yenHidden are not statement rows; a month's adapter count can be 15 while its
        // real rows match the month's count.
        int rows = 0;
        for (TopDetailListAdapter.DetailItem item : list.items) {
            rows += item.yenHidden ? 0 : 1;
        }
        return rows;
    }

    @Test
    public void dashboardShowsTheStandInsAccountDataAndOneTabPerMonth() throws Exception {
        // Set before login so the first top screen uses the blue theme, shows housing and uses the
        // Tamaru character.
        appli().edit().putString("panel_theme", "Blue").putString("panel_housing", "true")
                .putString("panel_charactor", "Tamaru").commit();
        login();
        int[] shown = {R.id.balanceText, R.id.fixedBalanceText, R.id.fundingtBalanceText, R.id.investmentBalanceText,
                R.id.foreignDepositBalanceText, R.id.housingBalanceText, R.id.cardBalanceText, R.id.purposeBalanceText};
        // Each balance view is compared by index with the figure computed from the account data.
        for (int i = 0; i < shown.length; i++) {
            assertEquals(balances()[i], text(shown[i]));
        }
        // The user name can arrive after the balances are shown, hence the wait.
        waitFor(() -> text(R.id.user_name).equals(account().optString("USER_NAME")));
        assertEquals(relay.contract(LoginTest.CONTRACT).branch, text(R.id.normal_account_branch));
        assertEquals(relay.contract(LoginTest.CONTRACT).accountNumber, text(R.id.normal_account_no));
        assertEquals(account().get("STAGE"), text(R.id.menuMyStageText));
        assertEquals(account().get("ATM_FREE_COUNT"), text(R.id.atmFreeCount));
        assertEquals(account().get("TRANSFER_FREE_COUNT"), text(R.id.transferFreeCount));
        // The account's stage together with the Tamaru character selects stage_platium_tamaru.
        assertEquals(R.drawable.stage_platium_tamaru,
                shadowOf(((android.widget.ImageView) top.findViewById(R.id.stageImage)).getDrawable()).getCreatedFromResId());
        // the time of the passbook update the login ran
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss")
                .parse(relay.contract(LoginTest.CONTRACT).lastBaseDatetime)), text(R.id.updateText));
        // panels and theme as set in appli_info (installment shown while unset)
        assertEquals(View.VISIBLE, visibility(R.id.installmentView));
        assertEquals(View.VISIBLE, visibility(R.id.housingView));
        assertEquals(View.GONE, visibility(R.id.investmentView));
        // colorPrimary resolved through the screen's theme comes out as theme_blue from
        // panel_theme "Blue".
        TypedValue primary = new TypedValue();
        top.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.theme_blue), primary.data);

        // one tab per month, the last selected; each lists its month's rows, 15 at first
        TreeMap<String, Integer> months = months();
        // The tab count equals the month count, and the last, newest month starts selected.
        assertEquals(months.size(), pager().getAdapter().getCount());
        assertEquals(months.size() - 1, pager().getCurrentItem());
        int index = 0;
        for (Map.Entry<String, Integer> month : months.entrySet()) {
            // Titles are the year, 年, the month without a leading zero (parseInt turns "03" into
            // 3), then 月.
            assertEquals(month.getKey().substring(0, 4) + "年" + Integer.parseInt(month.getKey().substring(4)) + "月",
                    pager().getAdapter().getPageTitle(index));
            DetailListFragment rows = tab(index++);
            assertEquals((int) month.getValue(), realRows(rows));
            // However many rows a month has, its adapter starts at 15 items.
            assertEquals(15, rows.adapter.getCount());
        }
    }

    @Test
    public void refreshButtonFetchesTheAccountAndBringsTheNewRow() {
        login();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // A row dated today with the comment テスト入金 and amount 12345 is added to the relay's data.
        relay.addStatementRow(LoginTest.CONTRACT, today, "テスト入金", null, "12345");
        click(R.id.indicatorButton);
        // indicatorRequested clears once the refresh is done; the balance then shows the account's
        // current value.
        waitFor(() -> !top.indicatorRequested);
        assertEquals(yen(account().optString("NORMAL_ACCOUNT_BALANCE")), text(R.id.balanceText));
        DetailListFragment rows = monthTab(today.substring(0, 6));
        assertEquals((int) months().get(today.substring(0, 6)), realRows(rows));
        // The new row comes first in its month's tab, with 12345 shown as "12,345".
        assertEquals("テスト入金", rows.items.get(0).comment);
        assertEquals("12,345", rows.items.get(0).price);
    }

    @Test
    public void hiddenBalancesStayHiddenUntilShownAgain() {
        login();
        // Hiding writes invisible_balance "true" and swaps each balance view for its invisible
        // text.
        click(R.id.invisibleButton);
        assertEquals(View.GONE, visibility(R.id.balanceText));
        assertEquals(View.VISIBLE, visibility(R.id.cardBalanceInvisibleText));
        assertEquals("true", appli().getString("invisible_balance", ""));
        // A new top screen still hides the balances, read from the stored flag.
        reopen();
        assertEquals(View.GONE, visibility(R.id.balanceText));
        // Showing again writes "false", and a reopened screen keeps the balances visible.
        click(R.id.invisibleButton);
        assertEquals(View.VISIBLE, visibility(R.id.balanceText));
        assertEquals(View.GONE, visibility(R.id.balanceInvisibleText));
        assertEquals("false", appli().getString("invisible_balance", ""));
        reopen();
        assertEquals(View.VISIBLE, visibility(R.id.balanceText));
    }

    @Test
    public void scrollingToTheBottomShowsTheRowsPastFifteen() {
        login();
        DetailListFragment november = monthTab("202611");
        // A month with more rows than fifteen first shows 15.
        assertEquals(15, november.adapter.getCount());
        ExtendedScrollView scroll = top.findViewById(R.id.topScroll);
        // Scrolling the content to its full height loads the rest, up to the month's row count.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertEquals((int) months().get("202611"), november.adapter.getCount());
    }

    /** Clicks a drawer item, on the row the drawer's adapter makes. */
    void drawerItem(int id) {
        ExpandableListView menu = top.findViewById(R.id.menu_nav_list);
        // Walks the groups and matches the menu id, using -1 as the child position for the group
        // itself.
        for (int group = 0; group < top.slideMenuAdapter.getGroupCount(); group++) {
            if (top.slideMenuAdapter.getMenuItemId(group, -1) == id) {
                // Clicks the row view the adapter builds for that group; an id that no group has
                // fails the test.
                menu.performItemClick(top.slideMenuAdapter.getGroupView(group, false, null, menu), group, id);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    @Test
    public void eachDrawerItemOpensItsPageAppOrScreen() {
        login();
        // {item, page, partner app package, its activity}: a partner app is launched once installed
        int[][] items = {{R.id.nav_web, R.string.MENU_HOME_URL}, {R.id.nav_bank, R.string.MENU_RESERVE_URL},
                {R.id.nav_guide, R.string.MENU_GUIDE_URL}, {R.id.nav_chat, R.string.MENU_CHAT_URL},
                {R.id.nav_question, R.string.MENU_QA_URL},
                {R.id.nav_atm, R.string.MENU_ATM_URL, R.string.ATM_PACKAGE, R.string.ATM_ACTIVITY},
                {R.id.nav_smat, R.string.SMAT_DL_URL, R.string.SMAT_PACKAGE, R.string.SMAT_ACTIVITY},
                {R.id.nav_payb, R.string.PAYB_DL_URL, R.string.PAYB_PACKAGE, R.string.PAYB_ACTIVITY},
                {R.id.nav_wallet, R.string.WALLET_DL_URL, R.string.WALLET_PACKAGE, R.string.WALLET_ACTIVITY}};
        // Each item first opens its page in the browser. Items with a package then have it
        // installed, and clicking the same item again starts the named activity instead; installs
        // persist through the rest of the loop.
        for (int[] item : items) {
            drawerItem(item[0]);
            assertEquals(app.getString(item[1]), browsed());
            if (item.length > 2) {
                PackageInfo info = new PackageInfo();
                info.packageName = app.getString(item[2]);
                shadowOf(app.getPackageManager()).installPackage(info);
                drawerItem(item[0]);
                assertEquals(app.getString(item[3]), nextScreen().getComponent().getClassName());
            }
        }
        drawerItem(R.id.nav_agreement);
        // The terms screen opens marked called_from_SlideMenu.
        assertEquals("called_from_SlideMenu", nextScreen(AgreementPrActivity.class).getStringExtra("called_from"));
        drawerItem(R.id.nav_setup);
        nextScreen(SettingActivity.class);
        // OTP opens registration until otp_use_key is stored; after that it opens the issue
        // screen, started for a result with code 800.
        drawerItem(R.id.nav_otp);
        nextScreen(OtpRegisterActivity.class);
        appli().edit().putString("otp_use_key", "a2c4e6f8b1d3a5c7e9f0b2d4c6e8a1f3").commit();
        drawerItem(R.id.nav_otp);
        nextScreen(OtpIssueActivity.class);
        assertEquals(800, requestCode());
    }

    @Test
    public void footerAndHeaderButtonsOpenTheirScreens() throws Exception {
        login();
        // the account fetch lit the notice badge; opening the notices clears it
        assertEquals(View.VISIBLE, visibility(R.id.badgeImage));
        // Opening the notices hides the badge with INVISIBLE and writes notice_updated "false".
        click(R.id.noticeImageButton);
        nextScreen(NoticeActivity.class);
        assertEquals(View.INVISIBLE, visibility(R.id.badgeImage));
        assertEquals("false", appli().getString("notice_updated", ""));

        // Stage and history open their pages. Edit starts PanelEdit for a result with code 600.
        click(R.id.myStageButton);
        assertEquals(app.getString(R.string.MENU_CHECK_PRIVILEGE_URL), browsed());
        click(R.id.transactionButton);
        assertEquals(app.getString(R.string.TRANSACTION_HISTORY_URL), browsed());
        click(R.id.editButton);
        nextScreen(PanelEditActivity.class);
        assertEquals(600, requestCode());
        click(R.id.detailButton1d);
        nextScreen(DetailSideActivity.class);
        // Products and campaigns share CampaignActivity, told apart by the list extra; only the
        // campaign start is checked for its code, 700.
        click(R.id.productButton);
        assertEquals("product", nextScreen(CampaignActivity.class).getStringExtra("list"));
        click(R.id.campaignButton);
        Intent campaigns = nextScreen(CampaignActivity.class);
        assertEquals("campaign", campaigns.getStringExtra("list"));
        assertEquals(700, requestCode());

        // back from the campaigns: the badge follows the stored flag, the cache is emptied
        appli().edit().putString("notice_updated", "true").commit();
        File cached = new File(app.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        // RESULT_OK for the campaigns intent reaches onActivityResult, which reads notice_updated
        // into the badge and deletes the cache file.
        shadowOf(top).receiveResult(campaigns, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, visibility(R.id.badgeImage));
        assertFalse(cached.exists());
    }

    /** Top banners in the account data, by weight; banner i links to .../top/i. */
    void banners(int... weights) {
        // Replaces app.topBannerList with one map per weight, in order;
        // TOP_BANNER_DISPLAY_PROBABILITY holds the weight as text.
        app.topBannerList = new ArrayList<>();
        for (int i = 0; i < weights.length; i++) {
            Map<String, String> banner = new HashMap<>();
            banner.put("TOP_BANNER_DISPLAY_PROBABILITY", String.valueOf(weights[i]));
            banner.put("TOP_BANNER_IMAGE_URL", "https://127.0.0.1:18443/img/top" + i + ".png");
            banner.put("TOP_BANNER_LINK_URL", "https://www.example.com/top/" + i);
            app.topBannerList.add(banner);
        }
    }

    String bannerLink() {
        SliderLayout slider = top.findViewById(R.id.top_banner);
        // Returns null when the slider is hidden; otherwise the link from the current slide's
        // bundle.
        return slider.getVisibility() != View.VISIBLE ? null : slider.getCurrentSlider().getBundle().getString("TOP_BANNER_LINK_URL");
    }

    String daysBefore(Date date, int days) {
        // Formats date minus days as yyyyMMdd; 0 gives the date's own day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    @Test
    public void topBannerIsPickedByWeightOpensItsLinkAndStaysClosedForTheInterval() {
        // A top_banner_day_intervals of 3 sets how many days a closed banner stays hidden.
        relay.setVersion("top_banner_day_intervals", "3");
        login();
        // one of the stand-in's banners (50/30/20)
        assertTrue(bannerLink() != null);
        assertEquals(View.VISIBLE, visibility(R.id.bannerCloseButton));

        // the whole weight on one banner picks it; a fourth entry is beyond the three read
        banners(0, 0, 100, 0);
        reopen();
        assertEquals("https://www.example.com/top/2", bannerLink());
        banners(0, 100, 0);
        reopen();
        assertEquals("https://www.example.com/top/1", bannerLink());
        // The click goes to the slide image's parent, which opens the banner's link in the
        // browser.
        View image = top.findViewById(R.id.top_banner).findViewById(R.id.daimajia_slider_image);
        ((View) image.getParent()).performClick();
        assertEquals("https://www.example.com/top/1", browsed());

        // closed, it stays hidden for top_banner_day_intervals days
        click(R.id.bannerCloseButton);
        // Closing hides both the banner and its close button, and stores lastActiveDate's day as
        // top_banner_close_date.
        assertEquals(View.GONE, visibility(R.id.top_banner));
        assertEquals(View.GONE, visibility(R.id.bannerCloseButton));
        assertEquals(daysBefore(app.lastActiveDate, 0), appli().getString("top_banner_close_date", ""));
        reopen();
        assertNull(bannerLink());
        // A close date 3 days back, equal to the interval, shows the banner again.
        appli().edit().putString("top_banner_close_date", daysBefore(app.lastActiveDate, 3)).commit();
        reopen();
        assertEquals("https://www.example.com/top/1", bannerLink());

        // weights that do not add up to 100 show none
        banners(50, 30, 10);
        // The weights 50+30+10 add up to 90, so neither the banner nor its close button shows.
        reopen();
        assertNull(bannerLink());
        assertEquals(View.GONE, visibility(R.id.bannerCloseButton));
    }

    /** A tap at the middle of a view, through the screen's touch dispatch. */
    void tap(View view) {
        // The point is the view's centre in window coordinates, sent through the activity so that
        // a dialog layered above the view sees it first.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        top.dispatchTouchEvent(down);
        // The same event is reused as the up, and the looper is idled so that clicks posted from
        // it run.
        down.setAction(MotionEvent.ACTION_UP);
        top.dispatchTouchEvent(down);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void coachMarksOnTheFirstViewSwallowEveryTouchUntilRead() {
        login();
        // While coach marks show, the tap on the notice button starts nothing.
        tap(top.findViewById(R.id.noticeImageButton));
        assertNull(shadowOf(app).getNextStartedActivity());

        // There is one page per COACH_TITLE entry, each shown full screen under the tag coachMark
        // and advanced with next.
        for (String title : app.getResources().getStringArray(R.array.COACH_TITLE)) {
            CoachMarkDialog page = (CoachMarkDialog) top.getFragmentManager().findFragmentByTag("coachMark");
            assertEquals(title, text(page.dialog.getWindow().getDecorView(), R.id.title));
            assertTrue((page.dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            page.dialog.findViewById(R.id.next).performClick();
            ShadowLooper.idleMainLooper();
        }
        // After the last page the fragment is gone and coach_read_flg is "true". Taps reach the
        // notice button, and a new top screen shows no coach mark.
        assertNull(top.getFragmentManager().findFragmentByTag("coachMark"));
        assertEquals("true", app.getSharedPreferences("init_info", 0).getString("coach_read_flg", ""));
        tap(top.findViewById(R.id.noticeImageButton));
        nextScreen(NoticeActivity.class);
        reopen();
        assertNull(top.getFragmentManager().findFragmentByTag("coachMark"));
    }

    /** A dialog other than the given one shows. */
    static boolean shown(AlertDialog before) {
        // Returns false when no dialog has been shown at all.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest != before && latest.isShowing();
    }

    /** Starts the app again and logs in. */
    void relaunch() {
        // Types 2580 into the passcode screen LoginTest builds, then opens the resulting top
        // screen in place of top.
        LoginTest.type(LoginTest.passcodeScreen(this), "2580");
        top = open(TopPrActivity.class, nextScreen(TopPrActivity.class));
    }

    @Test
    public void otpGuideShowsAfterLoginOncePerInterval() {
        // Coach marks already read, so the first dialog after login is the OTP guide.
        app.getSharedPreferences("init_info", 0).edit().putString("coach_read_flg", "true").commit();
        // otp_review_time is 10 days.
        relay.setVersion("otp_review_time", "10");
        login();
        AlertDialog guide = dialog();
        assertEquals(app.getResources().getStringArray(R.array.msg_045)[1], shadowOf(guide).getMessage());
        // The guide's positive button opens IB_OTP_REGISTER_URL and stores a time whose first
        // eight characters are today's yyyyMMdd.
        press(guide, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.IB_OTP_REGISTER_URL), browsed());
        assertEquals(daysBefore(new Date(), 0), appli().getString("otp_ guide_view_datetime", "").substring(0, 8));

        // within otp_review_time days the next launch shows none; after them, it shows again
        relaunch();
        // A relaunch within the interval shows no new dialog.
        assertFalse(shown(guide));
        // A stored time 10 days back, at 000000, shows the guide again; its negative button starts
        // nothing.
        appli().edit().putString("otp_ guide_view_datetime", daysBefore(new Date(), 10) + "000000").commit();
        relaunch();
        press(dialogAfter(guide), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerElseAsksToQuit() {
        login();
        DrawerLayout drawer = top.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation.
        drawer.openDrawer(GravityCompat.START, false);
        top.onBackPressed();
        // frames of the closing slide
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // Back closes the drawer with its animation, so each frame advances the looper 16 ms
            // and calls computeScroll, for at most 100 frames, until the drawer is closed.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back on an open drawer only closes it, and no quit dialog appears.
        assertFalse(shown(null));
        // With the drawer closed, Back asks msg_013, and OK finishes the top screen.
        top.onBackPressed();
        AlertDialog quit = dialog();
        assertEquals(message(R.array.msg_013), text(quit));
        press(quit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(top.isFinishing());
    }

    // ---------------------------------------------------------------- account list

    @Test
    public void accountListShowsEveryBalanceAndLinksForProductsWithoutData() throws Exception {
        login();
        openList();
        int[] shown = {R.id.fluidBalanceText, R.id.fixedBalanceText, R.id.installmentBalanceText, R.id.investmentBalanceText,
                R.id.foreignDepositBalanceText, R.id.housingBalanceText, R.id.cardBalanceText, R.id.purposeBalanceText};
        // The balances come in the same order as on the top screen.
        for (int i = 0; i < shown.length; i++) {
            assertEquals(balances()[i], listText(shown[i]));
        }
        // GETTING_DATE is shown with slashes, which are removed before comparing.
        assertEquals(account().getString("GETTING_DATE"), listText(R.id.investmentDate).replace("/", ""));

        // the stand-in drops every product but the deposits; the top screen's refresh fetches that
        for (String name : new String[]{"FUNDING_ACCOUNT_LIST", "HOUSINGLOAN_LIST", "PURPOSELOAN_LIST", "CARDLOAN_LIST"}) {
            // Emptying the lists, blanking MARKET_VALUE_TOTAL and setting GAIKA_STATUS_FLAG "0"
            // make the refreshed top screen show cardNone and TOP_NO_CONTRACT_GAIKA_LABEL.
            account().put(name, new JSONArray());
        }
        account().put("MARKET_VALUE_TOTAL", "").put("GAIKA_STATUS_FLAG", "0");
        click(R.id.indicatorButton);
        waitFor(() -> !top.indicatorRequested);
        assertEquals(View.VISIBLE, visibility(R.id.cardNone));
        assertEquals(app.getString(R.string.TOP_NO_CONTRACT_GAIKA_LABEL), text(R.id.foreignDepositNone));
        // a user without investment trusts may get no list of them at all
        app.accountData.remove("TOSHIN_LIST");
        // The list still builds with TOSHIN_LIST removed from app.accountData.
        openList();
        int[][] products = {{R.id.installmentLink, R.id.installmentBalanceText, R.string.ACCOUNTLIST_INSTALLMENT_URL},
                {R.id.investmentLink, R.id.investmentBalanceText, R.string.ACCOUNTLIST_INVESTMENT_URL},
                {R.id.foreignDepositLink, R.id.foreignDepositBalanceText, R.string.ACCOUNTLIST_GAIKA_URL},
                {R.id.housingLink, R.id.housingBalanceText, R.string.ACCOUNTLIST_HOUSING_URL},
                {R.id.cardLink, R.id.cardBalanceText, R.string.ACCOUNTLIST_CARD_URL},
                {R.id.purposeLink, R.id.purposeBalanceText, R.string.ACCOUNTLIST_PURPOSE_URL}};
        for (int[] product : products) {
            // Each product without data shows ACCOUNTLIST_NO_DATA on its link and hides its
            // balance, and the link opens the product's page.
            assertEquals(app.getString(R.string.ACCOUNTLIST_NO_DATA), listText(product[0]));
            assertEquals(View.GONE, list.findViewById(product[1]).getVisibility());
            list.findViewById(product[0]).performClick();
            assertEquals(app.getString(product[2]), browsed());
        }
    }

    @Test
    public void accountListExpandsAndCollapsesItsListsAndCloses() throws Exception {
        login();
        openList();
        LinearLayout housing = list.findViewById(R.id.housingDetailsLayout);
        // The button shows one row per housing loan, here one; clicking the section layout
        // collapses it, removing the rows.
        list.findViewById(R.id.housingButton).performClick();
        JSONObject loan = account().getJSONArray("HOUSINGLOAN_LIST").getJSONObject(0);
        assertEquals(1, housing.getChildCount());
        assertEquals(loan.get("H_LOAN_PRODUCT"), text(housing.getChildAt(0), R.id.detailsText));
        assertEquals(yen(loan.get("H_BORROWED_BALANCE")), text(housing.getChildAt(0), R.id.detailsBalanceText));
        list.findViewById(R.id.accountListHousingLayout).performClick();
        assertEquals(0, housing.getChildCount());

        LinearLayout purpose = list.findViewById(R.id.purposeDetailsLayout);
        // For purpose loans the layout expands and the button collapses, so either control toggles
        // a section.
        list.findViewById(R.id.accountListPurposeLayout).performClick();
        assertEquals(account().getJSONArray("PURPOSELOAN_LIST").getJSONObject(0).get("P_LOAN_PRODUCT"),
                text(purpose.getChildAt(0), R.id.detailsText));
        list.findViewById(R.id.purposeButton).performClick();
        assertEquals(0, purpose.getChildCount());

        LinearLayout foreign = list.findViewById(R.id.foreignDepositDetailsLayout);
        // There is one row per GAIKA_LIST entry, and the third row shows the third entry's
        // currency name and yen balance.
        list.findViewById(R.id.foreignDepositButton).performClick();
        JSONArray deposits = account().getJSONArray("GAIKA_LIST");
        assertEquals(deposits.length(), foreign.getChildCount());
        assertEquals(deposits.getJSONObject(2).get("MEISAI_TSUKA_NAME"), text(foreign.getChildAt(2), R.id.detailsText));
        assertEquals(yen(deposits.getJSONObject(2).get("MEISAI_GAIKA_YOKIN_KOUZA_ZANDAKA_YEN")),
                text(foreign.getChildAt(2), R.id.detailsBalanceText));
        list.findViewById(R.id.accountListForeignDepositLayout).performClick();
        assertEquals(0, foreign.getChildCount());

        // the card loan's row, like its button, opens the card detail
        list.findViewById(R.id.accountListCardLayout).performClick();
        // The card row starts AccountDetailCardActivity.
        nextScreen(AccountDetailCardActivity.class);

        // close and Back return to the top screen
        list.findViewById(R.id.accountListCloseButton).performClick();
        // Close finishes the list with RESULT_CANCELED.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        openList();
        // Back through onKeyDown is consumed, returning true, and also finishes the list.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(list.isFinishing());
    }

    @Test
    public void accountListShowsTenFundsThenAHundredMorePerTap() throws Exception {
        JSONArray funds = account().getJSONArray("TOSHIN_LIST");
        // Pads TOSHIN_LIST up to 130 funds by copying the entry at i mod 13 under the name ファンド
        // plus i; this is done before login so the fetch returns them.
        for (int i = funds.length(); i < 130; i++) {
            funds.put(new JSONObject(funds.getJSONObject(i % 13).toString()).put("FUND_OFFICIAL_NAME_KANJI", "ファンド" + i));
        }
        login();
        openList();
        LinearLayout rows = list.findViewById(R.id.investmentDetailsLayout);
        list.findViewById(R.id.investmentButton).performClick();
        // Ten fund rows come first, plus a more row at index 10.
        assertEquals(10 + 1, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(10).findViewById(R.id.more).getVisibility());
        // Tapping more adds up to a hundred funds: 10+1 becomes 110+1, then 130 with no more row,
        // since every fund is shown.
        rows.getChildAt(10).performClick();
        assertEquals(110 + 1, rows.getChildCount());
        rows.getChildAt(110).performClick();
        assertEquals(130, rows.getChildCount());
        assertEquals(View.GONE, rows.getChildAt(129).findViewById(R.id.more).getVisibility());
        // Row 105 shows fund 105, and clicking it passes the position "105" as a string extra.
        assertEquals("ファンド105", text(rows.getChildAt(105), R.id.detailsText));
        assertEquals(yen(funds.getJSONObject(105).get("HYOKA_KINGAKU")), text(rows.getChildAt(105), R.id.detailsBalanceText));
        rows.getChildAt(105).performClick();
        assertEquals("105", nextScreen(InvestmentDetailActivity.class).getStringExtra("position"));

        // collapsed and opened again, it starts over at ten
        list.findViewById(R.id.accountListInvestmentLayout).performClick();
        // Collapsing removes every row; opening again starts over at ten plus the more row.
        assertEquals(0, rows.getChildCount());
        list.findViewById(R.id.investmentButton).performClick();
        assertEquals(10 + 1, rows.getChildCount());
    }
}

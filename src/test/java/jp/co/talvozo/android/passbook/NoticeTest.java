/*
 * Tests the notice screen and the campaign/product WebView screen after a login through
 * LoginTest.loggedIn, comparing what they show with the relay's seed file and contract. Screens
 * and dialogs are followed through the nextScreen, browsed, dialog and dialogAfter helpers of
 * AppTest. The WebView's callbacks are driven by hand. load() checks that the last loaded URL
 * answers 200 over HTTP and then calls onPageFinished. fail() calls onReceivedError with a refused
 * connection, so the tests can reach the code the real platform would run.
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
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.slider.library.SliderLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import jp.co.talvozo.android.passbook.activity.AgreementPrActivity;
import jp.co.talvozo.android.passbook.activity.CampaignActivity;
import jp.co.talvozo.android.passbook.activity.NoticeActivity;
import jp.co.talvozo.android.passbook.activity.OtpIssueActivity;
import jp.co.talvozo.android.passbook.activity.OtpRegisterActivity;
import jp.co.talvozo.android.passbook.activity.SettingActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

/**
 * Notices and the campaign / product pages, for a user logged in against the relay
 * stand-in: what the account fetch brought is what these screens show.
 */
public class NoticeTest extends AppTest {

    /** The stand-in's seed data (the news and banners it serves). */
    JSONObject seed() throws Exception {
        // The seed file is found under the relay.dir system property, or stubs/relay relative to
        // the working directory when that property is unset.
        File file = new File(System.getProperty("relay.dir", "stubs/relay"), "relay-data.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    SharedPreferences appliInfo() {
        return app.getSharedPreferences("appli_info", 0);
    }

    static boolean cycling(SliderLayout slider) throws Exception {
        // SliderLayout has no public way to ask whether it is auto-cycling, so its private
        // mCycling field is read by reflection.
        java.lang.reflect.Field cycling = SliderLayout.class.getDeclaredField("mCycling");
        cycling.setAccessible(true);
        return cycling.getBoolean(slider);
    }

    @Test
    public void noticesListTheNewsAndBannersOfTheAccountFetchAndOpenTheirLinks() throws Exception {
        TopPrActivity top = LoginTest.loggedIn(this);
        top.findViewById(R.id.noticeImageButton).performClick();
        ActivityController<NoticeActivity> screen =
                Robolectric.buildActivity(NoticeActivity.class, nextScreen(NoticeActivity.class)).setup();
        NoticeActivity notice = screen.get();

        // five of the stand-in's six news, in SEQ order, each opening its link
        JSONArray news = seed().getJSONArray("news");
        // The seed must hold more than five news for the five-row limit of the list to be tested
        // at all.
        assertTrue(news.length() > 5);
        ListView list = notice.findViewById(R.id.news_list);
        assertEquals(5, list.getAdapter().getCount());
        // The list's height is fixed to exactly five item heights, not wrapped to its content.
        assertEquals(5 * app.getResources().getDimensionPixelSize(R.dimen.notice_list_item_height),
                list.getLayoutParams().height);
        for (int i = 0; i < 5; i++) {
            // Rows are built straight from the adapter and checked in seed order. Clicking each
            // row must send its NEWS_LINK_URL to the browser.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(news.getJSONObject(i).getString("NEWS_STRING"),
                    ((TextView) row.findViewById(R.id.news_text)).getText().toString());
            row.findViewById(R.id.news).performClick();
            assertEquals(news.getJSONObject(i).getString("NEWS_LINK_URL"), browsed());
        }

        // one slide per banner, each opening its link
        JSONArray banners = seed().getJSONArray("banners");
        SliderLayout slider = notice.findViewById(R.id.banner_slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        for (int i = 0; i < banners.length(); i++) {
            // Jumping without animation puts banner i on screen so that its image URL and click
            // target can be checked.
            slider.setCurrentPosition(i, false);
            assertEquals(banners.getJSONObject(i).getString("BANNER_IMAGE_URL"), slider.getCurrentSlider().getUrl());
            slider.getCurrentSlider().getView().performClick();
            assertEquals(banners.getJSONObject(i).getString("BANNER_LINK_URL"), browsed());
        }

        // the slides turn every 3 s while the screen is shown; pause stops them, resume restarts them
        screen.pause();
        // Idling the looper runs whatever the pause posted before mCycling is read.
        ShadowLooper.idleMainLooper();
        assertFalse(cycling(slider));
        screen.resume();
        int first = slider.getCurrentPosition();
        // Timing starts at the first change of slide and stops when the first slide returns. It
        // must lie between 2500 and 3700 ms, around one 3 s turn with some tolerance.
        waitFor(() -> slider.getCurrentPosition() != first);
        long start = System.currentTimeMillis();
        waitFor(() -> slider.getCurrentPosition() == first);
        long took = System.currentTimeMillis() - start;
        assertTrue(took + " ms", took > 2500 && took < 3700);
        // With suspendBanner set, a pause and resume leave the slider stopped.
        app.suspendBanner = true;
        screen.pause().resume();
        assertFalse(cycling(slider));

        notice.findViewById(R.id.notice_close).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void noNewsHidesTheListAndADatabaseFailureShowsMsg903() {
        LoginTest.loggedIn(this);
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(app).openReadableDatabase();
        db.execSQL("DELETE FROM NEWS_INFO");
        db.close();
        // Remembering the latest dialog proves that an empty NEWS_INFO only hides the list and
        // raises no error.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        NoticeActivity notice = open(NoticeActivity.class, new Intent(app, NoticeActivity.class));
        assertEquals(View.GONE, notice.findViewById(R.id.news_list).getVisibility());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.banner_slider).getVisibility());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        // a database that is not this session's: the message, and its OK closes the app
        app.randomValue = "another";
        NoticeActivity failed = open(NoticeActivity.class, new Intent(app, NoticeActivity.class));
        AlertDialog error = dialog();
        assertEquals(message(R.array.msg_903, app.getString(R.string.system_err)), text(error));
        press(error, AlertDialog.BUTTON_POSITIVE);
        assertTrue(failed.isFinishing());
    }

    /** The campaign / product screen as the top screen's footer opens it. */
    CampaignActivity campaigns(TopPrActivity top, int button) {
        top.findViewById(button).performClick();
        return open(CampaignActivity.class, nextScreen(CampaignActivity.class));
    }

    static WebView page(CampaignActivity screen) {
        return screen.findViewById(R.id.campaignWebView);
    }

    /** What the platform does when the WebView has fetched the page it was told to load. */
    static void load(CampaignActivity screen) throws Exception {
        WebView view = page(screen);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page must really be reachable: its URL has to answer 200 before onPageFinished is
        // delivered as the platform would.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** What the platform does when the page can't be fetched (API 23+). */
    static void fail(CampaignActivity screen) {
        WebView view = page(screen);
        Uri url = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // Minimal request and error objects describe a refused connection on the main frame's GET
        // of the last loaded URL.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
        // Idling lets any work the client posts run before a test looks for the error dialog.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void campaignAndProductPagesLoadTheirUrlsSwitchAndClearTheCampaignFlag() throws Exception {
        TopPrActivity top = LoginTest.loggedIn(this);
        // Login sets campaign_updated to "true". Loading the product page keeps it; only a
        // finished campaign page clears it, as checked further down.
        assertEquals("true", appliInfo().getString("campaign_updated", ""));
        CampaignActivity product = campaigns(top, R.id.productButton);
        assertEquals(app.getString(R.string.ITEMS_TITLE), ((TextView) product.findViewById(R.id.campaignTitle)).getText().toString());
        assertEquals(app.getString(R.string.WEBVIEW_ITEMLIST_URL), shadowOf(page(product)).getLastLoadedUrl());
        load(product);
        assertEquals("true", appliInfo().getString("campaign_updated", ""));

        // the header: the user's name, account and stage of the account fetch
        JSONObject account = relay.contract(LoginTest.CONTRACT).account;
        assertEquals(account.getString("USER_NAME"), ((TextView) product.findViewById(R.id.user_name)).getText().toString());
        assertEquals(relay.contract(LoginTest.CONTRACT).branch, ((TextView) product.findViewById(R.id.normal_account_branch)).getText().toString());
        assertEquals(relay.contract(LoginTest.CONTRACT).accountNumber, ((TextView) product.findViewById(R.id.normal_account_no)).getText().toString());
        assertEquals(account.getString("STAGE"), ((TextView) product.findViewById(R.id.menuMyStageText)).getText().toString());

        // a link in the page opens outside
        assertTrue(shadowOf(page(product)).getWebViewClient().shouldOverrideUrlLoading(page(product), "https://www.example.com/products/teiki"));
        assertEquals("https://www.example.com/products/teiki", browsed());

        // the campaign tab replaces the product list; its finished page clears the campaign flag
        product.findViewById(R.id.campaignButton).performClick();
        assertTrue(product.isFinishing());
        CampaignActivity campaign = open(CampaignActivity.class, nextScreen(CampaignActivity.class));
        assertEquals(app.getString(R.string.WEBVIEW_CAMPAIGN_URL), shadowOf(page(campaign)).getLastLoadedUrl());
        load(campaign);
        assertEquals("false", appliInfo().getString("campaign_updated", ""));
        campaign.findViewById(R.id.productButton).performClick();
        assertEquals("product", nextScreen(CampaignActivity.class).getStringExtra("list"));
    }

    @Test
    public void aPageErrorShowsOneDialogWhoseOkClosesTheScreen() throws Exception {
        TopPrActivity top = LoginTest.loggedIn(this);
        CampaignActivity campaign = campaigns(top, R.id.campaignButton);
        // The shown-dialog count taken before the failure proves that exactly one dialog appears.
        int shown = ShadowAlertDialog.getShownDialogs().size();
        fail(campaign);
        AlertDialog error = dialog();
        assertEquals(message(R.array.msg_904, app.getString(R.string.system_err)), text(error));
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        // an error seen: the finished page leaves the campaign flag set
        shadowOf(page(campaign)).getWebViewClient().onPageFinished(page(campaign), app.getString(R.string.WEBVIEW_CAMPAIGN_URL));
        assertEquals("true", appliInfo().getString("campaign_updated", ""));
        press(error, AlertDialog.BUTTON_POSITIVE);
        assertTrue(campaign.isFinishing());
        // Outside the one-time-password flow, the OK only finishes the screen and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // in the one-time-password flow the top screen opens first
        app.viewId = "otp";
        CampaignActivity product = campaigns(top, R.id.productButton);
        fail(product);
        // dialogAfter(error) makes sure the product screen's own error dialog is the one pressed.
        press(dialogAfter(error), AlertDialog.BUTTON_POSITIVE);
        nextScreen(TopPrActivity.class);
        assertTrue(product.isFinishing());
    }

    @Test
    public void campaignBellDrawerFooterBackAndOtpButtons() {
        TopPrActivity top = LoginTest.loggedIn(this);
        CampaignActivity screen = campaigns(top, R.id.campaignButton);
        // the bell's badge follows the account fetch's flag and clears when the notices open
        assertEquals(View.VISIBLE, screen.findViewById(R.id.badgeImage).getVisibility());
        screen.findViewById(R.id.noticeImageButton).performClick();
        nextScreen(NoticeActivity.class);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.badgeImage).getVisibility());
        assertEquals("false", appliInfo().getString("notice_updated", ""));

        // drawer items open their pages and screens; Back first closes the drawer, then asks to quit
        int[][] links = {{R.id.nav_web, R.string.MENU_HOME_URL}, {R.id.nav_bank, R.string.MENU_RESERVE_URL},
                {R.id.nav_atm, R.string.MENU_ATM_URL}, {R.id.nav_payb, R.string.PAYB_DL_URL},
                {R.id.nav_wallet, R.string.WALLET_DL_URL}, {R.id.nav_smat, R.string.SMAT_DL_URL},
                {R.id.nav_question, R.string.MENU_QA_URL}, {R.id.nav_chat, R.string.MENU_CHAT_URL},
                {R.id.nav_guide, R.string.MENU_GUIDE_URL}};
        for (int[] link : links) {
            drawerItem(screen, link[0]);
            assertEquals(app.getString(link[1]), browsed());
        }
        drawerItem(screen, R.id.nav_agreement);
        assertEquals("called_from_SlideMenu", nextScreen(AgreementPrActivity.class).getStringExtra("called_from"));
        drawerItem(screen, R.id.nav_setup);
        nextScreen(SettingActivity.class);
        DrawerLayout drawer = screen.findViewById(R.id.campaignLayout);
        // Opening without animation makes the drawer open at once, before the first Back.
        drawer.openDrawer(GravityCompat.START, false);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The first Back only closes the drawer. The unchanged latest dialog proves no quit dialog
        // was shown.
        screen.onBackPressed();
        // the drawer slides out as it is drawn
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // computeScroll advances the drawer's slide, which otherwise only moves while the view is
        // drawn.
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        screen.onBackPressed();
        assertEquals(message(R.array.msg_013), text(dialog()));

        // footer: my stage, transaction history
        screen.findViewById(R.id.myStageButton).performClick();
        assertEquals(app.getString(R.string.MENU_CHECK_PRIVILEGE_URL), browsed());
        screen.findViewById(R.id.transactionButton).performClick();
        assertEquals(app.getString(R.string.TRANSACTION_HISTORY_URL), browsed());

        // the OTP button: registration (for result 111, whose OK closes the screen), then the issue screen
        screen.findViewById(R.id.otpButton).performClick();
        Intent register = nextScreen(OtpRegisterActivity.class);
        // Registration is started for result with request code 111.
        assertEquals(111, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // A cancelled result leaves the campaign screen open; only RESULT_OK finishes it.
        shadowOf(screen).receiveResult(register, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(register, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        // With an OTP key stored, the same button opens the issue screen directly and finishes the
        // campaign screen.
        appliInfo().edit().putString("otp_use_key", "a2c4e6f8b1d3a5c7e9f0b2d4c6e8a1f3").commit();
        CampaignActivity again = campaigns(top, R.id.campaignButton);
        again.findViewById(R.id.otpButton).performClick();
        nextScreen(OtpIssueActivity.class);
        assertTrue(again.isFinishing());

        // home closes the screen; in the one-time-password flow it opens the top screen first
        CampaignActivity home = campaigns(top, R.id.productButton);
        home.findViewById(R.id.homeButton).performClick();
        assertTrue(home.isFinishing());
        // Outside the one-time-password flow, home starts no screen; with viewId "otp" it starts
        // TopPrActivity before finishing.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.viewId = "otp";
        home = campaigns(top, R.id.productButton);
        home.findViewById(R.id.homeButton).performClick();
        nextScreen(TopPrActivity.class);
        assertTrue(home.isFinishing());
    }

    static void drawerItem(CampaignActivity screen, int id) {
        // Looks up each group's id with getMenuItemId(group, -1) and clicks that group's row the
        // way the list would. An id no group carries throws, so a wrong id fails the test instead
        // of passing silently.
        ExpandableListView menu = screen.findViewById(R.id.menu_nav_list);
        for (int group = 0; group < screen.slideMenuAdapter.getGroupCount(); group++) {
            if (screen.slideMenuAdapter.getMenuItemId(group, -1) == id) {
                menu.performItemClick(screen.slideMenuAdapter.getGroupView(group, false, null, menu), group, id);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }
}

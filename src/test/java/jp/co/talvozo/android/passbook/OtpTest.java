/*
 * Drives the one-time-password screens under Robolectric against the relay fixture: registering a
 * code, the issue screen's countdown, copy and reissue, and the trouble screen reached from a
 * login that needs an OTP. Helpers reach each screen through the real navigation from LoginTest's
 * logged-in or registered state, and the relay field supplies the expected auth code, the issued
 * codes and the contract state. Time is controlled by pausing the Choreographer and advancing the
 * main looper with pass, which also redraws the two countdown arcs; until repeats this one 16 ms
 * frame at a time. Network errors come from failNext on the relay or from unreachable, which must
 * be undone by reachable before the next request.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.talvozo.android.passbook.activity.CampaignActivity;
import jp.co.talvozo.android.passbook.activity.NoticeActivity;
import jp.co.talvozo.android.passbook.activity.OtpCompleteActivity;
import jp.co.talvozo.android.passbook.activity.OtpIssueActivity;
import jp.co.talvozo.android.passbook.activity.OtpRegisterActivity;
import jp.co.talvozo.android.passbook.activity.OtpTroubleActivity;
import jp.co.talvozo.android.passbook.activity.SettingActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;

/** The one-time-password screens: registration, issue with its countdown, the trouble screen. */
public class OtpTest extends AppTest {

    private String appliId() {
        // The first app id the relay holds for the test contract; registration stores this id as
        // the OTP key, so tests compare the stored key and the relay's otpUseKeys against it.
        return relay.contract(LoginTest.CONTRACT).appliIds.get(0);
    }

    private String otpUseKey() {
        // Gives an empty string when no key is stored, so the tests assert "" for the unregistered
        // state rather than null.
        return app.getSharedPreferences("appli_info", 0).getString("otp_use_key", "");
    }

    /**
     * Lets time pass on the app's clock, then draws the countdown arcs at that moment as the display would
     * (Robolectric does not go on drawing the frames of a running view animation).
     */
    private static void pass(Activity screen, long millis) {
        // idleFor moves the paused main-looper clock forward by millis and runs whatever fell due
        // in that span, such as the expiry of the code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int id : new int[] {R.id.arc, R.id.arcWhite}) {
            Animation animation = screen.findViewById(id).getAnimation();
            if (animation != null) {
                // Asking the animation for its transformation at the current animation time is
                // what updates the arc's angle; the Transformation itself is thrown away, and
                // views with no animation are skipped.
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
        }
    }

    /** Runs the app a frame at a time until the condition holds. */
    private static void until(Activity screen, BooleanSupplier condition) {
        waitFor(() -> {
            // 16 ms is about one frame at 60 frames a second, so a wait moves the app's clock in
            // frame-sized steps and stops soon after the condition turns true.
            pass(screen, 16);
            return condition.getAsBoolean();
        });
    }

    private static String shown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.otp)).getText().toString();
    }

    /** Waits for the code the relay issued last to show with the copy button. */
    private void showsIssuedCode(Activity screen, int button) {
        // lastOtp is null until the relay issues a code, hence the null check; comparing it with
        // the shown text ties the screen to the code the relay really issued.
        until(screen, () -> relay.lastOtp() != null && relay.lastOtp().equals(shown(screen)));
        // The copy label on the button marks the screen as showing a live code rather than
        // offering a reissue.
        assertEquals(app.getString(R.string.OTP_ISSUE_COPY_BUTTON_LABEL), ((Button) screen.findViewById(button)).getText());
    }

    /** Copy while the code shows, then expiry after OtpLimitTime; a tap then issues a new code. */
    private void copyExpireAndReissue(Activity screen, int button) {
        // Captured first so the later wait can tell a newly issued code from this one.
        String code = relay.lastOtp();
        screen.findViewById(button).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText());
        // The toast confirming the copy is the second entry of msg_046.
        assertEquals(app.getResources().getStringArray(R.array.msg_046)[1], ShadowToast.getTextOfLatestToast());

        // 60 s is the whole validity span (the resume test counts 20 of 60), so after this step
        // the code has run out and the screen hides it and relabels the button for a reissue.
        pass(screen, 60000);
        assertEquals(app.getString(R.string.OTP_ISSUE_REISSUE_INVISIVLE_LABEL), shown(screen));
        assertEquals(app.getString(R.string.OTP_ISSUE_REISSUE_BUTTON_LABEL), ((Button) screen.findViewById(button)).getText());
        screen.findViewById(button).performClick();
        // The reissue is a relay request, so frames run until the relay has handed out a code that
        // differs from the captured one.
        until(screen, () -> !code.equals(relay.lastOtp()));
        showsIssuedCode(screen, button);
    }

    /** The OTP screen the top screen's OTP tab opens, for a logged-in user with a registered OTP key. */
    private ActivityController<OtpIssueActivity> issueScreen() {
        TopPrActivity top = LoginTest.loggedIn(this);
        // The key is stored before the OTP tab is tapped; without it the same tap opens
        // OtpRegisterActivity instead, as registerScreen shows.
        app.getSharedPreferences("appli_info", 0).edit().putString("otp_use_key", appliId()).commit();
        // from here the clock moves only when a test lets time pass (frames would advance it)
        ShadowChoreographer.setPaused(true);
        top.findViewById(R.id.otpButton).performClick();
        Intent intent = nextScreen(OtpIssueActivity.class);
        assertEquals(800, shadowOf(top).getNextStartedActivityForResult().requestCode);
        // setup() takes the screen through create, start and resume, so its first issue request
        // starts here.
        return Robolectric.buildActivity(OtpIssueActivity.class, intent).setup();
    }

    /**
     * The listening socket behind unreachable; it stays null until unreachable runs, so reachable
     * may only follow unreachable.
     */
    private ServerSocket silent;

    /** Points the app at a server that never answers (timeout) or at a closed port (failure). */
    private void unreachable(boolean timeout) throws IOException {
        // Port 0 lets the system choose a free port on loopback with a backlog of 10; connections
        // are queued by the system but never read, so the app's request waits until its timeout.
        silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        int port = silent.getLocalPort();
        if (!timeout) {
            // Closing at once leaves a port with nothing listening, so the connection itself fails
            // instead of timing out.
            silent.close();
        }
        // A short relay timeout keeps the timeout case quick.
        app.relayTimeout = "500";
        app.serviceUri = URI.create("https://127.0.0.1:" + port + "/relay");
    }

    /** Points the app back at the relay. */
    private void reachable() throws IOException {
        // Closes the socket in both cases (closing an already closed one has no effect) before the
        // timeout and URL are restored from resources.
        silent.close();
        app.relayTimeout = app.getString(R.string.RELAY_TIME_OUT);
        app.serviceUri = URI.create(app.getString(R.string.RELAY_URL));
    }

    /** An HTTP error and a timeout each show their dialog and keep the screen; returns the timeout's dialog. */
    private AlertDialog errorsKeepTheScreen(Activity screen, Button button, int status) throws IOException {
        // The relay fails only the next /relay request with this status; later requests go
        // through.
        relay.failNext("/relay", status, 1);
        button.performClick();
        AlertDialog http = dialog();
        assertEquals(message(R.array.msg_904, app.getString(R.string.http_status_err) + "(" + status + ")"), text(http));
        press(http, AlertDialog.BUTTON_POSITIVE);
        // The timeout follows: the click reaches the silent socket, and its dialog is fetched as
        // the one after the HTTP error's.
        unreachable(true);
        button.performClick();
        AlertDialog timeout = dialogAfter(http);
        assertEquals(message(R.array.msg_901), text(timeout));
        press(timeout, AlertDialog.BUTTON_POSITIVE);
        reachable();
        assertFalse(screen.isFinishing());
        // The timeout dialog is returned so that callers fetch the next dialog after it.
        return timeout;
    }

    // ------------------------------------------------------------------ register, complete

    private OtpRegisterActivity registerScreen() {
        // With no OTP key stored, the OTP tab opens the register screen rather than the issue
        // screen.
        LoginTest.loggedIn(this).findViewById(R.id.otpButton).performClick();
        return open(OtpRegisterActivity.class, nextScreen(OtpRegisterActivity.class));
    }

    /**
     * Sets the code and taps Next; any dialog this raises is left for the caller to fetch.
     */
    private static void enter(OtpRegisterActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.otpRegisterCodeText)).setText(code);
        screen.findViewById(R.id.otpRegisterNextButton).performClick();
    }

    @Test
    public void registrationWithAWrongThenTheRightCodeStoresTheKeyAndCompletes() {
        OtpRegisterActivity register = registerScreen();
        String authCode = relay.otpAuthCode(LoginTest.CONTRACT);
        // Any six-digit code but the real one: an auth code of "000000" gets "111111", every other
        // gets "000000".
        enter(register, authCode.equals("000000") ? "111111" : "000000");
        AlertDialog wrong = dialog();
        assertTrue(text(wrong), text(wrong).startsWith(app.getResources().getStringArray(R.array.msg_905)[0]));
        press(wrong, AlertDialog.BUTTON_POSITIVE);
        assertFalse(register.isFinishing());
        assertTrue(register.nextButton.isEnabled());
        // A rejected code stores no key and leaves Next enabled for another try.
        assertEquals("", otpUseKey());

        enter(register, authCode);
        Intent complete = nextScreen(OtpCompleteActivity.class);
        assertEquals(appliId(), otpUseKey());
        assertTrue(relay.contract(LoginTest.CONTRACT).otpUseKeys.contains(appliId()));
        assertTrue(register.isFinishing());
        // RESULT_OK goes back to the screen that started the registration.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // home closes the complete screen (to the top screen only in the otp deep-link flow); Back asks to quit
        OtpCompleteActivity done = open(OtpCompleteActivity.class, complete);
        done.findViewById(R.id.otpCompleteHomeButton).performClick();
        assertTrue(done.isFinishing());
        // Without the deep-link viewId nothing is started: the complete screen only finishes.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.viewId = "otp";
        // The same intent opens a fresh complete screen, now with viewId "otp".
        done = open(OtpCompleteActivity.class, complete);
        done.findViewById(R.id.otpCompleteHomeButton).performClick();
        nextScreen(TopPrActivity.class);
        done.onBackPressed();
        assertEquals(message(R.array.msg_013), text(dialog()));
    }

    @Test
    public void registrationChecksTheCodeOnTheDeviceAndClosesBackOrToTheTopScreen() {
        OtpRegisterActivity register = registerScreen();
        AlertDialog last = null;
        // Empty, five digits, seven digits and a non-digit each break the six-digit form; each
        // shows msg_047 and Next stays usable.
        for (String code : new String[] {"", "12345", "1234567", "12a456"}) {
            enter(register, code);
            // last carries the previous case's dialog into dialogAfter, so each turn checks the
            // dialog its own code raised.
            last = dialogAfter(last);
            assertEquals("[" + code + "]", message(R.array.msg_047), text(last));
            assertTrue(register.nextButton.isEnabled());
        }
        assertEquals("", otpUseKey());

        register.findViewById(R.id.otpRegisterHowtoLinkText).performClick();
        // The how-to link starts an intent whose data is AUTH_CODE_GET_HOWTO_URL.
        assertEquals(app.getString(R.string.AUTH_CODE_GET_HOWTO_URL), shadowOf(app).getNextStartedActivity().getDataString());
        register.findViewById(R.id.otp_register_close).performClick();
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        // Outside the deep-link flow the close button cancels and starts no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // in the otp deep-link flow × and Back go to the top screen
        app.viewId = "otp";
        register = open(OtpRegisterActivity.class, new Intent(app, OtpRegisterActivity.class));
        register.onBackPressed();
        assertTrue(register.isFinishing());
        nextScreen(TopPrActivity.class);
    }

    @Test
    public void registrationErrors() throws IOException {
        OtpRegisterActivity register = registerScreen();
        String authCode = relay.otpAuthCode(LoginTest.CONTRACT);
        // HTTP error, timeout and failure keep the screen for another try
        relay.failNext("/relay", 500, 1);
        // The failure is set before the tap, so this one entry gets HTTP 500.
        enter(register, authCode);
        AlertDialog http = dialog();
        assertEquals(message(R.array.msg_904, app.getString(R.string.http_status_err) + "(500)"), text(http));
        press(http, AlertDialog.BUTTON_POSITIVE);
        unreachable(true);
        enter(register, authCode);
        AlertDialog timeout = dialogAfter(http);
        assertEquals(message(R.array.msg_901), text(timeout));
        press(timeout, AlertDialog.BUTTON_POSITIVE);
        // reachable closes the first socket before unreachable(false) opens another, so each case
        // has its own socket.
        reachable();
        unreachable(false);
        enter(register, authCode);
        AlertDialog failure = dialogAfter(timeout);
        assertEquals(message(R.array.msg_904, app.getString(R.string.relay_system_err)), text(failure));
        press(failure, AlertDialog.BUTTON_POSITIVE);
        reachable();
        assertFalse(register.isFinishing());
        // After three failed requests the screen is still open with Next enabled.
        assertTrue(register.nextButton.isEnabled());

        // error "1" (an app id the relay does not know) closes the app
        app.getSharedPreferences("appli_info", 0).edit().putString("appli_id", "0123456789abcdef").commit();
        enter(register, authCode);
        AlertDialog fatal = dialogAfter(failure);
        assertTrue(text(fatal), text(fatal).startsWith(app.getResources().getStringArray(R.array.msg_905)[0]));
        press(fatal, AlertDialog.BUTTON_POSITIVE);
        // OK restarts at the splash screen with KEY_REQUEST 0.
        assertEquals(0, nextScreen(SplashPrActivity.class).getIntExtra("KEY_REQUEST", -1));
        assertTrue(register.isFinishing());

        // a relay message (here: no session) closes the app too
        ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
        // A new register screen is needed because the previous one finished.
        register = open(OtpRegisterActivity.class, new Intent(app, OtpRegisterActivity.class));
        enter(register, authCode);
        AlertDialog relayMessage = dialogAfter(fatal);
        assertEquals(message(R.array.msg_904, app.getString(R.string.relay_response_err)), text(relayMessage));
        press(relayMessage, AlertDialog.BUTTON_POSITIVE);
        assertTrue(register.isFinishing());
        // No path in this test stored a key.
        assertEquals("", otpUseKey());
    }

    // ------------------------------------------------------------------ issue

    @Test
    public void issueShowsTheIssuedCodeCountsDownCopiesAndReissues() {
        OtpIssueActivity issue = issueScreen().get();
        showsIssuedCode(issue, R.id.otpIssueButton);
        // both arcs sweep in step with the clock: a quarter of OtpLimitTime is a quarter circle
        Animation countdown = issue.whiteArc.getAnimation();
        // Moves the clock to exactly 15000 ms after the arc animation started: 15 of 60 s is a
        // quarter, and a quarter of 360 degrees is 90.
        pass(issue, countdown.getStartTime() + 15000 - SystemClock.uptimeMillis());
        assertEquals(90f, issue.whiteArc.getAngle(), 0.5f);
        assertEquals(90f, issue.progressArc.getAngle(), 0.5f);
        // The base arc under the moving ones stays visible during the countdown.
        assertEquals(View.VISIBLE, issue.baseArc.getVisibility());
        copyExpireAndReissue(issue, R.id.otpIssueButton);
    }

    @Test
    public void resumeRebuildsTheCountdownFromTheClock() {
        ActivityController<OtpIssueActivity> controller = issueScreen();
        OtpIssueActivity issue = controller.get();
        showsIssuedCode(issue, R.id.otpIssueButton);
        // Kept to check that resuming before expiry still shows the same code.
        String code = relay.lastOtp();
        // back after 20 s of the 60: the arcs go on from a third of the circle for the 40 s left
        controller.pause().stop();
        // Moving startTime back 20000 ms makes the resumed screen count 20 s as gone: 20/60 of 360
        // degrees is 120, and the rebuilt animation runs the remaining 60000 - 20000 = 40000 ms.
        issue.startTime -= 20000;
        controller.restart().start().resume();
        // One millisecond is enough to draw the first frame of the rebuilt animation.
        pass(issue, 1);
        assertEquals(120f, issue.progressArc.getAngle(), 1f);
        assertEquals(120f, issue.whiteArc.getAngle(), 1f);
        assertEquals(40000, issue.progressArc.getAnimation().getDuration(), 100);
        assertEquals(code, shown(issue));
        // back after the code expired: hidden, and the button issues a new one
        controller.pause().stop();
        // Another 60000 ms back puts the start more than the whole 60 s in the past, so resume
        // treats the code as expired with no time passing.
        issue.startTime -= 60000;
        controller.restart().start().resume();
        assertEquals(app.getString(R.string.OTP_ISSUE_REISSUE_INVISIVLE_LABEL), shown(issue));
        // The expired code is cleared from the screen's state as well as from the display.
        assertEquals("", issue.otpCode);
        assertEquals(app.getString(R.string.OTP_ISSUE_REISSUE_BUTTON_LABEL), issue.issueButton.getText());
    }

    @Test
    public void issueScreenControlsAndReturnsReissue() {
        OtpIssueActivity issue = issueScreen().get();
        showsIssuedCode(issue, R.id.otpIssueButton);
        // the account header, decrypted
        assertEquals(relay.contract(LoginTest.CONTRACT).branch, ((TextView) issue.findViewById(R.id.normal_account_branch)).getText());
        assertEquals(relay.contract(LoginTest.CONTRACT).accountNumber, ((TextView) issue.findViewById(R.id.normal_account_no)).getText());

        // the notice bell clears its badge and opens the notices
        app.getSharedPreferences("appli_info", 0).edit().putString("notice_updated", "true").commit();
        issue.findViewById(R.id.noticeImageButton).performClick();
        assertEquals(View.INVISIBLE, issue.findViewById(R.id.badgeImage).getVisibility());
        assertEquals("false", app.getSharedPreferences("appli_info", 0).getString("notice_updated", ""));
        nextScreen(NoticeActivity.class);
        assertEquals(222, shadowOf(issue).getNextStartedActivityForResult().requestCode);
        // the drawer's settings item opens the settings; coming back issues a new code
        ExpandableListView menu = issue.findViewById(R.id.menu_nav_list);
        int setup = 0;
        // Finds the drawer group whose menu item id is nav_setup by scanning group positions from
        // 0, with -1 as the child position.
        while (issue.menuAdapter.getMenuItemId(setup, -1) != R.id.nav_setup) {
            setup++;
        }
        // Clicks that group as the list would, with the view the adapter builds for it.
        menu.performItemClick(issue.menuAdapter.getGroupView(setup, false, null, menu), setup, setup);
        Intent settings = nextScreen(SettingActivity.class);
        assertEquals(333, shadowOf(issue).getNextStartedActivityForResult().requestCode);
        String code = relay.lastOtp();
        // Even a cancelled return from the settings makes the issue screen request a new code.
        shadowOf(issue).receiveResult(settings, Activity.RESULT_CANCELED, null);
        until(issue, () -> !code.equals(relay.lastOtp()));
        showsIssuedCode(issue, R.id.otpIssueButton);

        issue.findViewById(R.id.otpAttentionButton).performClick();
        // The attention button opens OTP_ATTENTION_URL; the product button opens the campaign list
        // with list=product and finishes this screen.
        assertEquals(app.getString(R.string.OTP_ATTENTION_URL), shadowOf(app).getNextStartedActivity().getDataString());
        issue.findViewById(R.id.productButton).performClick();
        assertEquals("product", nextScreen(CampaignActivity.class).getStringExtra("list"));
        assertTrue(issue.isFinishing());

        // home: back to the top screen below, or a new one in the otp deep-link flow; Back asks to quit
        app.viewId = "otp";
        // A fresh issue screen with the deep-link flag, since the previous one finished.
        issue = open(OtpIssueActivity.class, new Intent(app, OtpIssueActivity.class));
        issue.findViewById(R.id.homeButton).performClick();
        nextScreen(TopPrActivity.class);
        assertTrue(issue.isFinishing());
        issue.onBackPressed();
        assertEquals(message(R.array.msg_013), text(dialog()));
    }

    @Test
    public void issueErrors() throws IOException {
        OtpIssueActivity issue = issueScreen().get();
        // frames run freely: the code shows and runs out
        ShadowChoreographer.setPaused(false);
        // startTime is non-zero once a code was issued and otpCode empty once it expired, so the
        // button now requests a new code.
        until(issue, () -> issue.startTime != 0 && issue.otpCode.isEmpty());
        AlertDialog timeout = errorsKeepTheScreen(issue, issue.issueButton, 503);

        // "3": the relay no longer knows the key; it is cleared and the screen closes (to the top screen in the otp flow)
        relay.contract(LoginTest.CONTRACT).otpUseKeys.clear();
        app.viewId = "otp";
        issue.issueButton.performClick();
        AlertDialog unknown = dialogAfter(timeout);
        assertTrue(text(unknown), text(unknown).startsWith(app.getResources().getStringArray(R.array.msg_905)[0]));
        assertEquals("", otpUseKey());
        press(unknown, AlertDialog.BUTTON_POSITIVE);
        nextScreen(TopPrActivity.class);
        assertTrue(issue.isFinishing());
    }

    // ------------------------------------------------------------------ trouble

    /**
     * LOGIN answered "6" with an OTP key stored: the trouble dialog, whose OK opens the trouble screen. The user
     * may have logged in before in the same process (the last session's key then is no key of this session).
     */
    private OtpTroubleActivity troubleScreen(boolean loggedInBefore) {
        // true goes through a full login first; false only registers, so the passcode login below
        // is the first one in this process.
        if (loggedInBefore) {
            LoginTest.loggedIn(this);
        } else {
            LoginTest.registered(this);
        }
        app.getSharedPreferences("appli_info", 0).edit().putString("otp_use_key", appliId()).commit();
        // With a key stored and the relay requiring an OTP, the passcode login ends in the trouble
        // dialog rather than on the top screen.
        relay.setOtpRequired(LoginTest.CONTRACT, true);
        LoginTest.type(LoginTest.passcodeScreen(this), "2580");
        AlertDialog trouble = dialog();
        assertEquals(message(R.array.msg_048), text(trouble));
        press(trouble, AlertDialog.BUTTON_POSITIVE);
        // The clock is paused only after the login, so the trouble screen's countdown moves only
        // when a test lets time pass.
        ShadowChoreographer.setPaused(true);
        return open(OtpTroubleActivity.class, nextScreen(OtpTroubleActivity.class));
    }

    @Test
    public void troubleScreenShowsACodeCopiesAndReissues() {
        OtpTroubleActivity trouble = troubleScreen(true);
        showsIssuedCode(trouble, R.id.otpTroubleButton);
        copyExpireAndReissue(trouble, R.id.otpTroubleButton);
        // Back on the trouble screen asks to quit (msg_013) rather than closing it.
        trouble.onBackPressed();
        assertEquals(message(R.array.msg_013), text(dialog()));
    }

    @Test
    public void troubleErrors() throws IOException {
        OtpTroubleActivity trouble = troubleScreen(false);
        // Frames run freely so the first code expires on its own, as in issueErrors.
        ShadowChoreographer.setPaused(false);
        until(trouble, () -> trouble.startTime != 0 && trouble.otpCode.isEmpty());
        AlertDialog timeout = errorsKeepTheScreen(trouble, trouble.troubleButton, 500);

        // "3" clears the key, and OK closes the app
        relay.contract(LoginTest.CONTRACT).otpUseKeys.clear();
        trouble.troubleButton.performClick();
        AlertDialog unknown = dialogAfter(timeout);
        assertTrue(text(unknown), text(unknown).startsWith(app.getResources().getStringArray(R.array.msg_905)[0]));
        assertEquals("", otpUseKey());
        press(unknown, AlertDialog.BUTTON_POSITIVE);
        // Unlike the issue screen in the otp flow, OK here restarts the app at the splash screen
        // with KEY_REQUEST 0.
        assertEquals(0, nextScreen(SplashPrActivity.class).getIntExtra("KEY_REQUEST", -1));
        assertTrue(trouble.isFinishing());
    }
}

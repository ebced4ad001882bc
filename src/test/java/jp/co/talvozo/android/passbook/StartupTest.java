/*
 * Drives the splash start-up sequence and all its branches. These are: first start, tutorial and
 * terms routing, optional and mandatory updates, a discontinued app, a rooted device, the running
 * guard and KEY_REQUEST codes, relay errors, the old splash's forwarding, and the base screens'
 * gates. Each test sets the relay's reported versions or failures and the app's preferences or
 * database, then calls splash() and reads the dialog or next screen it produces. Tests that run
 * the splash twice clear app.appStarted in between, because while it is true a normal launch
 * finishes at once.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.MobileCore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import jp.co.talvozo.android.passbook.activity.AgreementPrActivity;
import jp.co.talvozo.android.passbook.activity.AppPassAuthenticationPrActivity;
import jp.co.talvozo.android.passbook.activity.CallSplashActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import jp.co.talvozo.android.passbook.activity.TutorialPrActivity;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

public class StartupTest extends AppTest {

    /**
     * A negative keyRequest leaves out the KEY_REQUEST extra entirely, which is a normal launch;
     * 0, 2, 3 and 999 are passed as given.
     */
    private SplashPrActivity splash(int keyRequest) {
        Intent intent = new Intent(app, SplashPrActivity.class);
        if (keyRequest >= 0) {
            intent.putExtra("KEY_REQUEST", keyRequest);
        }
        return open(SplashPrActivity.class, intent);
    }

    private void registeredUser() {
        // Replaces every USER_INFO row with one having AUTH_FLG "1" and RANDOM_VALUE "0", which
        // the splash treats as a registered user and routes to the passcode check.
        SQLiteDatabase db = new DatabaseHelper(app).openReadableDatabase();
        db.execSQL("DELETE FROM USER_INFO");
        db.execSQL("INSERT INTO USER_INFO (AUTH_FLG, RANDOM_VALUE) VALUES (?, ?)", new String[]{"1", "0"});
        db.close();
    }

    @Test
    public void newUserGetsTheStartupKeyAndTheTutorial() {
        assertTrue(app.fraudAlertReady);
        assertTrue(MobileCore.core.eventHub.isStarted());
        // Push is switched off first, so the final check proves that the first start switched it
        // on.
        MarketingCloudSdk.getInstance().getPushMessageManager().disablePush();

        splash(-1);
        Intent next = nextScreen(TutorialPrActivity.class);
        assertTrue(next.getBooleanExtra("SplashPrActivity_isFirst", false));
        assertEquals("called_from_AppStart", next.getStringExtra("called_from"));
        // The start-up exchange leaves a 32-character lowercase hex encryptionKey and marks the
        // app started.
        assertTrue(app.encryptionKey.matches("[0-9a-f]{32}"));
        assertTrue(app.appStarted);
        // the random value written to USER_INFO is the one the database checks
        new DatabaseHelper(app).getReadableDatabase().close();
        // a first start turns push messaging on
        assertTrue(MarketingCloudSdk.getInstance().getPushMessageManager().isPushEnabled());
    }

    @Test
    public void readTutorialLeadsToTheTermsOrThePasscode() {
        // A read tutorial sends a first start to the terms instead, still marked
        // called_from_AppStart.
        app.getSharedPreferences("init_info", 0).edit().putString("tutorial_read_flg", "true").commit();
        splash(-1);
        assertEquals("called_from_AppStart", nextScreen(AgreementPrActivity.class).getStringExtra("called_from"));

        registeredUser();
        // Cleared so the second splash is not stopped by the running guard; with a registered user
        // in USER_INFO it goes to the passcode check.
        app.appStarted = false;
        splash(-1);
        nextScreen(AppPassAuthenticationPrActivity.class);
    }

    @Test
    public void optionalUpdateLaterResumesAtKeyAcquisition() {
        // With appli_ver 366 the splash shows the optional-update dialog msg_001.
        relay.setVersion("appli_ver", "366");
        SplashPrActivity splash = splash(-1);
        AlertDialog dialog = dialog();
        assertEquals(message(R.array.msg_001), text(dialog));
        // Later, the negative button, starts CallSplashActivity with KEY_REQUEST 3 and finishes
        // the splash.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent call = nextScreen(CallSplashActivity.class);
        assertEquals(3, call.getIntExtra("KEY_REQUEST", -1));
        assertTrue(splash.isFinishing());

        // CallSplashActivity sends KEY_REQUEST 3 back to the splash. With appli_ver 999 no update
        // dialog stops the start, and the first start reaches the tutorial.
        open(CallSplashActivity.class, call);
        Intent again = nextScreen(SplashPrActivity.class);
        assertEquals(3, again.getIntExtra("KEY_REQUEST", -1));
        relay.setVersion("appli_ver", "999");
        open(SplashPrActivity.class, again);
        nextScreen(TutorialPrActivity.class);
    }

    @Test
    public void mandatoryUpdateOpensTheStoreAndEndsTheApp() {
        // Under appli_ver 465 the update dialog has no visible Later. OK opens GOOGLEPLAY_DL_URL,
        // finishes the splash and sets finishOnRestart so that screens coming back also end.
        relay.setVersion("appli_ver", "465");
        SplashPrActivity splash = splash(-1);
        AlertDialog dialog = dialog();
        assertFalse(hasLater(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.GOOGLEPLAY_DL_URL), browsed());
        assertTrue(splash.isFinishing());
        assertTrue(app.finishOnRestart);
    }

    @Test
    public void tensDigitUpdateIsMandatoryOnlyAfterTheTransitionPeriod() {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // An appli_update of today with appli_ver 375 still offers Later.
        relay.setVersion("appli_ver", "375");
        relay.setVersion("appli_update", day.format(calendar.getTime()));
        splash(-1);
        AlertDialog first = dialog();
        assertTrue(hasLater(first));

        // the deadline day itself is still optional, whatever the hour of the server's date
        calendar.add(Calendar.DAY_OF_MONTH, -app.getResources().getInteger(R.integer.ver_up_transitional_measures_period));
        // appli_update is moved back by the whole transition period, which makes today the
        // deadline day.
        relay.setVersion("appli_update", day.format(calendar.getTime()));
        app.appStarted = false;
        splash(-1);
        AlertDialog second = dialogAfter(first);
        assertTrue(hasLater(second));

        // One more day back makes the update mandatory. With a period of N days, an update dated
        // today minus N shows Later, but one dated today minus N+1 does not.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        relay.setVersion("appli_update", day.format(calendar.getTime()));
        app.appStarted = false;
        splash(-1);
        assertFalse(hasLater(dialogAfter(second)));
    }

    private static boolean hasLater(AlertDialog dialog) {
        // Reads the negative button's visibility, so a mandatory dialog must still create that
        // button, just not as VISIBLE.
        return dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE;
    }

    @Test
    public void discontinuedAppCloses() {
        // With appli_ver 000 the app is discontinued: msg_002, and OK starts CallSplashActivity
        // with KEY_REQUEST 0.
        relay.setVersion("appli_ver", "000");
        splash(-1);
        AlertDialog dialog = dialog();
        assertEquals(message(R.array.msg_002), text(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent call = nextScreen(CallSplashActivity.class);
        assertEquals(0, call.getIntExtra("KEY_REQUEST", -1));
        // KEY_REQUEST 0 closes the splash at once
        assertTrue(open(SplashPrActivity.class, call).isFinishing());
    }

    @Test
    public void rootedDeviceIsBlockedUnlessResumingAtKeyAcquisition() {
        PackageInfo su = new PackageInfo();
        su.packageName = "com.noshufou.android.su";
        // With the named package installed, the splash shows msg_028 and finishes on OK.
        shadowOf(app.getPackageManager()).installPackage(su);
        SplashPrActivity splash = splash(-1);
        AlertDialog dialog = dialog();
        assertEquals(message(R.array.msg_028), text(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());

        // KEY_REQUEST 3 skips the root check and goes on to the tutorial.
        splash(3);
        nextScreen(TutorialPrActivity.class);
    }

    @Test
    public void runningGuardAndRequestCodes() {
        // With appStarted true, a normal launch and KEY_REQUEST 0 both finish at once, while 999
        // still reaches the tutorial.
        app.appStarted = true;
        assertTrue(splash(-1).isFinishing());
        assertTrue(splash(0).isFinishing());
        splash(999);
        nextScreen(TutorialPrActivity.class);

        // 2 forces a first start for a registered user
        registeredUser();
        // Even with a read tutorial, a registered user and a stored appli_id, KEY_REQUEST 2 clears
        // appli_id and routes as a first start, which here means the terms.
        app.getSharedPreferences("init_info", 0).edit().putString("tutorial_read_flg", "true").commit();
        app.getSharedPreferences("appli_info", 0).edit().putString("appli_id", "x").commit();
        app.appStarted = false;
        splash(2);
        nextScreen(AgreementPrActivity.class);
        assertEquals("", app.getSharedPreferences("appli_info", 0).getString("appli_id", ""));
    }

    @Test
    public void keyAcquisitionErrorClosesTheApp() {
        // The first /relay call fails with status 500.
        relay.failNext("/relay", 500, 1);
        splash(-1);
        AlertDialog dialog = dialog();
        // The message is msg_904 with http_status_err followed by the status in parentheses,
        // "(500)". OK leads to KEY_REQUEST 0, and no encryptionKey is kept.
        assertEquals(message(R.array.msg_904, app.getString(R.string.http_status_err) + "(500)"), text(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, nextScreen(CallSplashActivity.class).getIntExtra("KEY_REQUEST", -1));
        assertNull(app.encryptionKey);
    }

    @Test
    public void versionCheckHttpErrorShowsItsStatus() {
        // A 503 from /resource/version is reported the same way, ending in "(503)".
        relay.failNext("/resource/version", 503, 1);
        splash(-1);
        assertEquals(message(R.array.msg_904, app.getString(R.string.http_status_err) + "(503)"), text(dialog()));
    }

    @Test
    public void oldSplashForwardsItsExtrasAndBackIsSwallowed() {
        // The SplashPrActivity from the older package forwards its extras to the current one.
        Intent old = new Intent(app, jp.co.talvozo.android.passbook.SplashPrActivity.class);
        old.putExtra("KEY_REQUEST", 0);
        old.putExtra("from", "shortcut");
        open(jp.co.talvozo.android.passbook.SplashPrActivity.class, old);
        Intent forwarded = nextScreen(SplashPrActivity.class);
        // KEY_REQUEST is replaced: 0 was given, 999 is forwarded, so the old entry never closes
        // the splash, while other extras such as from pass through unchanged.
        assertEquals(999, forwarded.getIntExtra("KEY_REQUEST", -1));
        assertEquals("shortcut", forwarded.getStringExtra("from"));

        SplashPrActivity splash = open(SplashPrActivity.class, forwarded);
        // Back returns false from onKeyDown and the splash stays open.
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void baseScreensGateTapsRestartAndAnalytics() {
        // no start-up key: back to the splash
        TopPrActivity top = Robolectric.buildActivity(TopPrActivity.class).create().get();
        // Without encryptionKey, a base screen finishes during create and starts the splash.
        assertTrue(top.isFinishing());
        nextScreen(SplashPrActivity.class);

        app.encryptionKey = "0123456789abcdef0123456789abcdef";
        // finishOnRestart is off at this point, so the tutorial opens normally; it is only turned
        // on before the restart below.
        app.finishOnRestart = false;
        Intent intent = new Intent(app, TutorialPrActivity.class).putExtra("SplashPrActivity_isFirst", true);
        TutorialPrActivity tutorial = open(TutorialPrActivity.class, intent);
        Event last = MobileCore.core.eventHub.getEvents().get(MobileCore.core.eventHub.getEvents().size() - 1);
        // The last analytics event records the tutorial's state as IntroductionScreen.
        assertEquals("IntroductionScreen", last.data.getString("state"));

        // a second tap within 300 ms is dropped
        long now = SystemClock.uptimeMillis();
        // Both down events carry the same uptime. The first is accepted; the second falls inside
        // the 300 ms window and dispatchTouchEvent returns false.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        // a screen coming back while the app is ending finishes itself
        app.finishOnRestart = true;
        // onRestart with finishOnRestart set finishes the screen.
        tutorial.onRestart();
        assertTrue(tutorial.isFinishing());
    }
}

/*
 * Drives the passcode login screen under Robolectric against the relay, and follows the screens
 * the app starts and the dialogs it shows through the nextScreen, dialog and dialogAfter helpers
 * of AppTest. registered() puts the database and preferences in the state registration leaves
 * them. passcodeScreen() simulates a fresh launch through the splash screen. type() enters the
 * PIN, and that alone starts the login. The static helpers take the AppTest instance instead of
 * using this, so NoticeTest can reuse them to reach a logged-in top screen. registeredUser runs
 * before every test here, so each test starts registered with passcode 2580.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.AccountInfoDao;
import app.net.task.DetailUpdateCallback;
import app.net.task.DetailUpdateManager;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import jp.co.talvozo.android.passbook.activity.AppPassAuthenticationPrActivity;
import jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity;
import jp.co.talvozo.android.passbook.activity.OtpIssueActivity;
import jp.co.talvozo.android.passbook.activity.OtpRegisterActivity;
import jp.co.talvozo.android.passbook.activity.OtpTroubleActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;
import jp.lorsabex.fraud.sdk.FraudAlertSDK;

public class LoginTest extends AppTest {

    /** The registered contract of the relay's seed and its app id. */
    static final String CONTRACT = "1000000002";

    /**
     * Seeds a registered user with passcode 2580 the way registration leaves the device (USER_INFO,
     * the ACCOUNT_INFO row of the contract, the app id).
     */
    static void registered(AppTest test) {
        SQLiteDatabase db = new DatabaseHelper(test.app).openReadableDatabase();
        // AUTH_PATTERN is the SHA-256 of the fixed prefix string followed by the passcode, so only
        // typing 2580 matches it. The same prefix string is passed to DetailUpdateManager in the
        // tests below.
        db.execSQL("INSERT INTO USER_INFO (AUTH_FLG, AUTH_PATTERN, RANDOM_VALUE) VALUES (?, ?, ?)", new String[]{
                "1", HashUtil.hashString("e2a9c71d084bf35a6c19d0e7b842f5c3" + "2580", "SHA-256"), "0"});
        // Branch and account number come from the relay's contract, so the relay recognises this
        // account at login. loginErrorCodes later overwrites NORMAL_ACCOUNT_NO to make them
        // disagree.
        Map<String, String> account = new HashMap<>();
        account.put("ACCOUNT_ID", "1");
        account.put("NORMAL_BRANCH_NAME", test.relay.contract(CONTRACT).branch);
        account.put("NORMAL_ACCOUNT_NO", test.relay.contract(CONTRACT).accountNumber);
        account.put("NORMAL_BALANCE", "");
        account.put("FIXED_BALANCE", "");
        new AccountInfoDao().saveAccount(db, account);
        db.close();
        // commit() writes synchronously, so the launch in passcodeScreen already reads the app id
        // and the tutorial flag.
        test.app.getSharedPreferences("appli_info", 0).edit()
                .putString("appli_id", test.relay.contract(CONTRACT).appliIds.get(0)).commit();
        test.app.getSharedPreferences("init_info", 0).edit().putString("tutorial_read_flg", "true").commit();
    }

    /** Starts the app (again, as a new launch) and returns the passcode screen it opens. */
    static AppPassAuthenticationPrActivity passcodeScreen(AppTest test) {
        // Clearing appStarted makes the splash screen behave as on a new launch. This lets one
        // test call passcodeScreen several times, as fingerprintLoginAndItsCancel and
        // loginErrorCodes do.
        test.app.appStarted = false;
        // The splash activity is opened only so that it starts the next screen. That intent is
        // then taken from the queue and opened as a real activity, so its views exist.
        open(SplashPrActivity.class, new Intent(test.app, SplashPrActivity.class));
        return open(AppPassAuthenticationPrActivity.class, test.nextScreen(AppPassAuthenticationPrActivity.class));
    }

    /** A registered user logged in on the top screen. */
    static TopPrActivity loggedIn(AppTest test) {
        registered(test);
        // No button is pressed: setting the four digits is enough for the screen to log in.
        type(passcodeScreen(test), "2580");
        return open(TopPrActivity.class, test.nextScreen(TopPrActivity.class));
    }

    static void type(AppPassAuthenticationPrActivity screen, String digits) {
        ((EditText) screen.findViewById(R.id.pin_input_area)).setText(digits);
    }

    private int rows() {
        // Counts the statement rows the detail update stored after login, compared in the first
        // test with the size of the contract's statement.
        Cursor cursor = new DatabaseHelper(app).openReadableDatabase().rawQuery("SELECT COUNT(*) FROM FLUID_DETAIL_INFO", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @org.junit.Before
    public void registeredUser() {
        registered(this);
    }

    @Test
    public void passcodeLoginFetchesTheAccountAndTheStatementAndOpensTheTopScreen() {
        AppPassAuthenticationPrActivity login = passcodeScreen(this);
        type(login, "2580");
        nextScreen(TopPrActivity.class);
        assertTrue(login.isFinishing());
        // A finished passcode screen and a session key of 32 lowercase hex digits together show
        // the login answer was accepted.
        assertTrue(app.sessionKey.matches("[0-9a-f]{32}"));
        assertEquals(relay.contract(CONTRACT).statement.size(), rows());
        assertNotNull(app.accountData.get("NORMAL_ACCOUNT_INFO"));
        assertEquals("true", app.getSharedPreferences("appli_info", 0).getString("Ib_first_register_state", ""));
        // The fraud SDK's session id, the Marketing Cloud contact key and its PASSBOOK_ID
        // attribute must all be set from the contract's values during login.
        assertEquals(FraudAlertSDK.getSessionId(), relay.contract(CONTRACT).fraudSessionId);
        assertEquals(relay.contract(CONTRACT).uniqueId, MarketingCloudSdk.getInstance().getRegistrationManager().getContactKey());
        assertEquals(relay.contract(CONTRACT).appliIds.get(0),
                MarketingCloudSdk.getInstance().getRegistrationManager().getAttributes().get("PASSBOOK_ID"));
    }

    @Test
    public void fingerprintLoginAndItsCancel() {
        // fingerprint() also turns the system feature on. Hardware plus one enrolled print makes
        // the passcode screen add the dialog tagged "fingerprint".
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(1);
        AppPassAuthenticationPrActivity login = passcodeScreen(this);
        android.app.DialogFragment dialog = (android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("fingerprint");
        assertNotNull(dialog);
        // cancel falls back to the passcode
        dialog.getDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(login.fingerprintEnabled);

        // A new launch shows the dialog again, so the cancel only affected that screen instance. A
        // successful authentication then logs in without any digits typed.
        login = passcodeScreen(this);
        assertNotNull(login.getFragmentManager().findFragmentByTag("fingerprint"));
        fingerprint().authenticationSucceeds();
        nextScreen(TopPrActivity.class);
    }

    @Test
    public void wrongPasscodeCountsFailuresAndTheSixthLocksTheApp() {
        AppPassAuthenticationPrActivity login = passcodeScreen(this);
        AlertDialog last = null;
        // Each wrong entry must raise its own msg_032 dialog; dialogAfter is given the previous
        // one so every iteration checks a new dialog. After the sixth, appliLocked is set.
        for (int i = 1; i <= 6; i++) {
            type(login, "1111");
            last = dialogAfter(last);
            assertEquals(message(R.array.msg_032), text(last));
        }
        assertTrue(login.appliLocked);
        // Once locked, even the correct passcode only yields msg_033, whose OK leads to
        // ID/password registration.
        type(login, "2580");
        AlertDialog locked = dialogAfter(last);
        assertEquals(message(R.array.msg_033), text(locked));
        press(locked, AlertDialog.BUTTON_POSITIVE);
        nextScreen(IDPWRegisterPrActivity.class);

        // the lock outlives the screen, and turns fingerprint off
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(1);
        assertFalse(passcodeScreen(this).fingerprintEnabled);
    }

    @Test
    public void loginErrorCodes() {
        // "4": re-registration with the ID and password
        relay.setLocked(CONTRACT, true);
        type(passcodeScreen(this), "2580");
        AlertDialog four = dialog();
        // Only the start of the text is compared with the first entry of msg_905, since the shown
        // message may carry more after it.
        assertTrue(text(four).startsWith(app.getResources().getStringArray(R.array.msg_905)[0]));
        press(four, AlertDialog.BUTTON_POSITIVE);
        nextScreen(IDPWRegisterPrActivity.class);
        // The relay is unlocked again so the next case fails only for its own reason.
        relay.setLocked(CONTRACT, false);

        // "7": another account than the one the app id belongs to; the app closes
        SQLiteDatabase db = new DatabaseHelper(app).openReadableDatabase();
        // Setting the stored account number to 0000000 makes it disagree with the contract of the
        // app id, which the relay answers with code 7.
        db.execSQL("UPDATE ACCOUNT_INFO SET NORMAL_ACCOUNT_NO = ?", new String[]{"0000000"});
        db.close();
        type(passcodeScreen(this), "2580");
        AlertDialog seven = dialogAfter(four);
        assertEquals(message(R.array.msg_050), text(seven));
        press(seven, AlertDialog.BUTTON_POSITIVE);
        // Closing the app restarts the splash screen with KEY_REQUEST 0. The default of -1 makes
        // the assertion fail if the extra is absent.
        assertEquals(0, nextScreen(SplashPrActivity.class).getIntExtra("KEY_REQUEST", -1));

        // "6": one-time password needed: without an OTP key the app closes, with one the trouble dialog opens its screen
        relay.setOtpRequired(CONTRACT, true);
        type(passcodeScreen(this), "2580");
        AlertDialog six = dialogAfter(seven);
        assertEquals(message(R.array.msg_049), text(six));

        // Storing the app id as otp_use_key changes the outcome of the same code 6: a trouble
        // dialog whose OK opens OtpTroubleActivity.
        app.getSharedPreferences("appli_info", 0).edit().putString("otp_use_key", relay.contract(CONTRACT).appliIds.get(0)).commit();
        type(passcodeScreen(this), "2580");
        AlertDialog trouble = dialogAfter(six);
        press(trouble, AlertDialog.BUTTON_POSITIVE);
        nextScreen(OtpTroubleActivity.class);
    }

    @Test
    public void passbookUpdateAskingForTheOtpShowsTheOtpDialog() {
        AppPassAuthenticationPrActivity login = passcodeScreen(this);
        type(login, "2580");
        nextScreen(TopPrActivity.class);
        // the statement update the login screen runs after LOGIN, now answered "1" (one-time password needed)
        relay.setOtpRequired(CONTRACT, true);
        // The manager runs on the already finished login activity, with the same fixed string used
        // for the passcode hash.
        new app.net.task.DetailUpdateManager(login, "e2a9c71d084bf35a6c19d0e7b842f5c3").startDetailUpdate();
        assertEquals(message(R.array.msg_049), text(dialog()));
    }

    @Test
    public void passbookUpdateErrorsReportOneResultWhenTheirDialogCloses() throws Exception {
        AppPassAuthenticationPrActivity login = passcodeScreen(this);
        type(login, "2580");
        nextScreen(TopPrActivity.class);
        List<Integer> results = new ArrayList<>();
        DetailUpdateManager manager = new DetailUpdateManager(login, "e2a9c71d084bf35a6c19d0e7b842f5c3");
        // The callback appends every result code, so the list shows how many results each error
        // reports and in which order.
        manager.callback = results::add;
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // an error code without a rule of its own: 4
        new DetailUpdateCallback(manager, "").onError("3", "メンテナンス中です。");
        // The 4 is reported only once the dialog's OK is pressed, so the assertion comes after
        // press.
        press(dialogAfter(before), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(4), results);

        // a row that can't be stored, in an answer that also has a notice: only the save error, 9
        Map<String, String> row = new HashMap<>();
        // The row has only TORIHIKI_DATE and so cannot be saved. The answer also carries
        // NORMAL_MSG, yet only the save error dialog (msg_903 with dataupdate) appears, and its OK
        // appends 9 after the earlier 4.
        row.put("TORIHIKI_DATE", "20991231");
        Map<String, Object> answer = new HashMap<>();
        answer.put("BASE_DATETIME", "20991231235959");
        answer.put("DETAIL_LIST_CRYPT", Arrays.asList(row));
        answer.put("NORMAL_MSG", "お知らせがあります。");
        // The first case's dialog is remembered so that dialogAfter returns the save error dialog
        // instead.
        AlertDialog fourShown = ShadowAlertDialog.getLatestAlertDialog();
        new DetailUpdateCallback(manager, manager.getNormalDetailDatetime()).onSuccess(answer);
        AlertDialog saveError = dialogAfter(fourShown);
        assertEquals(message(R.array.msg_903, app.getString(R.string.dataupdate)), text(saveError));
        press(saveError, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(4, 9), results);
    }

    @Test
    public void otpDeepLinkOpensTheOtpScreensAfterLogin() {
        // The link's viewId query ends up in app.viewId. After login it routes to
        // OtpRegisterActivity while no OTP key is stored, and to OtpIssueActivity once otp_use_key
        // holds the app id.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("talvozo-passbook://passbook/top?viewId=otp"));
        open(SplashPrActivity.class, link.setClass(app, SplashPrActivity.class));
        assertEquals("otp", app.viewId);
        AppPassAuthenticationPrActivity login = open(AppPassAuthenticationPrActivity.class, nextScreen(AppPassAuthenticationPrActivity.class));
        type(login, "2580");
        nextScreen(OtpRegisterActivity.class);

        app.getSharedPreferences("appli_info", 0).edit().putString("otp_use_key", relay.contract(CONTRACT).appliIds.get(0)).commit();
        open(SplashPrActivity.class, link);
        login = open(AppPassAuthenticationPrActivity.class, nextScreen(AppPassAuthenticationPrActivity.class));
        type(login, "2580");
        nextScreen(OtpIssueActivity.class);
    }

    @Test
    public void resetLinkAndBack() {
        AppPassAuthenticationPrActivity login = passcodeScreen(this);
        // Back does not leave the passcode screen; it asks with msg_013. The reset button then
        // opens ID/password registration and finishes the login screen.
        login.onBackPressed();
        assertEquals(message(R.array.msg_013), text(dialog()));
        login.findViewById(R.id.reset_button).performClick();
        nextScreen(IDPWRegisterPrActivity.class);
        assertTrue(login.isFinishing());
    }

    private ShadowFingerprintManager fingerprint() {
        // The feature flag is set on every call, before the shadow is returned. The shadow lets a
        // test set hardware and enrolled prints and make authentication succeed.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }
}

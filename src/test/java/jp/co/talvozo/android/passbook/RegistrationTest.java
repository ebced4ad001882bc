/*
 * Walks a new user through first-time setup against the relay fixture: splash, tutorial, terms,
 * contract id and password, new password and mail, the app passcode and the completion screen,
 * ending on the top screen. Each screen is opened from the intent the one before started, and
 * where a screen finishes with a result, returnResult hands it back to its starter so
 * onActivityResult runs in the same order as on a device. The other tests open a relay session
 * with startSession and then open one screen directly to check its input rules, error dialogs and
 * Back handling. Results are read back from shared preferences, the SQLite tables through
 * DatabaseHelper, and the relay's contract records.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import com.salesforce.marketingcloud.MarketingCloudSdk;

import jp.co.talvozo.android.passbook.activity.AgreementPrActivity;
import jp.co.talvozo.android.passbook.activity.AppPassRegisterPrActivity;
import jp.co.talvozo.android.passbook.activity.FirstRegisterPrActivity;
import jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity;
import jp.co.talvozo.android.passbook.activity.RegisterCompleteActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import jp.co.talvozo.android.passbook.activity.TutorialPrActivity;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

public class RegistrationTest extends AppTest {

    /** Starts the app as a new user and goes through the tutorial to the terms. */
    private AgreementPrActivity toTerms() {
        // A fresh launch goes from the splash screen to the tutorial.
        open(SplashPrActivity.class, new Intent(app, SplashPrActivity.class));
        TutorialPrActivity tutorial = open(TutorialPrActivity.class, nextScreen(TutorialPrActivity.class));
        tutorial.findViewById(R.id.closeButton).performClick();
        // Closing the tutorial stores "true" under tutorial_read_flg before the terms open.
        assertEquals("true", app.getSharedPreferences("init_info", 0).getString("tutorial_read_flg", ""));
        return open(AgreementPrActivity.class, nextScreen(AgreementPrActivity.class));
    }

    /** Agrees to the terms and sends the contract id and password. */
    private IDPWRegisterPrActivity idpw(String contractId, String password) {
        AgreementPrActivity terms = toTerms();
        terms.findViewById(R.id.agree).performClick();
        AlertDialog send = dialog();
        assertEquals(message(R.array.msg_052), text(send));
        // Confirming the send dialog opens the id and password screen.
        press(send, AlertDialog.BUTTON_POSITIVE);
        IDPWRegisterPrActivity idpw = open(IDPWRegisterPrActivity.class, nextScreen(IDPWRegisterPrActivity.class));
        ((EditText) idpw.findViewById(R.id.idpwContractIdText)).setText(contractId);
        ((EditText) idpw.findViewById(R.id.idpwPasswordText)).setText(password);
        // The registration request goes out on this tap; callers check the screen or dialog that
        // follows.
        idpw.findViewById(R.id.idpwRegisterButton).performClick();
        return idpw;
    }

    /**
     * Puts the whole passcode into the PIN field with one setText.
     */
    private static void type(Activity screen, String digits) {
        ((EditText) screen.findViewById(R.id.pin_input_area)).setText(digits);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        assertTrue(from.isFinishing());
        // Hands the finished screen's result code and data to the starter's onActivityResult
        // together with the intent that started it.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void newUserRegistersToTheTopScreen() {
        IDPWRegisterPrActivity idpw = idpw("1000000001", "start1234");
        // The id/password step passes the contract id, the old password and the relay's branch to
        // the next screen as extras.
        Intent firstIntent = nextScreen(FirstRegisterPrActivity.class);
        assertEquals("1000000001", firstIntent.getStringExtra("contract_id_from_IDPWRegisterPrActivity"));
        assertEquals("start1234", firstIntent.getStringExtra("old_password_from_IDPWRegisterPrActivity"));
        assertEquals(relay.contract("1000000001").branch, firstIntent.getStringExtra("NORMAL_BRANCH"));
        String appliId = app.getSharedPreferences("appli_info", 0).getString("appli_id", "");
        // The app id saved on the device must be one the relay recorded for this contract.
        assertTrue(relay.contract("1000000001").appliIds.contains(appliId));

        FirstRegisterPrActivity first = open(FirstRegisterPrActivity.class, firstIntent);
        ((EditText) first.findViewById(R.id.passwordText)).setText("newpass99");
        ((EditText) first.findViewById(R.id.mailText)).setText("hanako@example.co.jp");
        // Ticking requestMailCheck opts in to info mail, which the relay stores as "1".
        first.findViewById(R.id.requestMailCheck).performClick();
        first.findViewById(R.id.registrationNextButton).performClick();
        // Registration is a relay request, so the test waits for the screen to finish before
        // reading the relay.
        waitFor(first::isFinishing);
        assertTrue(relay.contract("1000000001").ibRegistered);
        assertEquals("newpass99", relay.contract("1000000001").password);
        assertEquals("1", relay.contract("1000000001").infoMail);
        returnResult(first, idpw, firstIntent);

        Intent passIntent = nextScreen(AppPassRegisterPrActivity.class);
        assertEquals(appliId, passIntent.getStringExtra("APPLI_ID"));
        AppPassRegisterPrActivity passcode = open(AppPassRegisterPrActivity.class, passIntent);
        // The passcode is typed twice: the field empties after the first entry to ask for the
        // confirmation, and a matching second entry opens the completion screen.
        type(passcode, "1357");
        waitFor(() -> ((EditText) passcode.findViewById(R.id.pin_input_area)).getText().length() == 0);
        type(passcode, "1357");
        Intent completeIntent = nextScreen(RegisterCompleteActivity.class);
        // the app id is registered with the push service
        assertEquals(appliId, MarketingCloudSdk.getInstance().getRegistrationManager().getAttributes().get("PASSBOOK_ID"));
        // AUTH_FLG in USER_INFO reads "1" once the passcode is registered.
        Cursor user = new DatabaseHelper(app).openReadableDatabase().rawQuery("SELECT AUTH_FLG FROM USER_INFO", null);
        assertTrue(user.moveToFirst());
        assertEquals("1", user.getString(0));
        user.close();

        RegisterCompleteActivity complete = open(RegisterCompleteActivity.class, completeIntent);
        complete.findViewById(R.id.startButton).performClick();
        // Start fetches the account data before the screen finishes, so the checks below wait for
        // that.
        waitFor(complete::isFinishing);
        // the account fetch kept the account data, the top banners, the news and banners and lit the badges
        assertFalse(app.accountData.isEmpty());
        assertEquals(3, app.topBannerList.size());
        assertEquals(6, count("NEWS_INFO"));
        assertEquals(2, count("BANNER_INFO"));
        assertEquals("true", app.getSharedPreferences("appli_info", 0).getString("notice_updated", ""));
        assertTrue(count("FLUID_DETAIL_INFO") > 15);
        // Results go back in the reverse order of the starts, completion to passcode and passcode
        // to id/password, after which the top screen starts.
        returnResult(complete, passcode, completeIntent);
        returnResult(passcode, idpw, passIntent);
        nextScreen(TopPrActivity.class);
        // the first registration's result is kept for the top screen's OTP guide
        assertEquals("true", app.getSharedPreferences("appli_info", 0).getString("Ib_first_register_state", ""));
    }

    private int count(String table) {
        // A table name cannot be a bound ? parameter, so it is concatenated; callers pass only
        // fixed table names.
        Cursor cursor = new DatabaseHelper(app).openReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        // COUNT(*) always gives exactly one row, so moveToFirst needs no check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Runs the start-up once, so that the app holds a relay session and its start-up key. */
    private void startSession() {
        // Only the start-up matters here, so the tutorial intent is taken but the screen never
        // opened.
        open(SplashPrActivity.class, new Intent(app, SplashPrActivity.class));
        nextScreen(TutorialPrActivity.class);
    }

    @Test
    public void wrongIdOrPasswordShowsTheServersErrorAndLetsTheUserRetry() {
        IDPWRegisterPrActivity idpw = idpw("1000000001", "wrong");
        AlertDialog error = dialog();
        // The relay's refusal shows msg_905 and the screen stays with its button enabled, so
        // correcting just the password and tapping again goes on.
        assertTrue(text(error), text(error).startsWith(app.getResources().getStringArray(R.array.msg_905)[0]));
        assertTrue(idpw.findViewById(R.id.idpwRegisterButton).isEnabled());
        assertFalse(idpw.isFinishing());
        ((EditText) idpw.findViewById(R.id.idpwPasswordText)).setText("start1234");
        idpw.findViewById(R.id.idpwRegisterButton).performClick();
        nextScreen(FirstRegisterPrActivity.class);
    }

    @Test
    public void firstRegistrationChecksItsInputAndShowsTheServersRefusal() {
        startSession();
        // The old password does not match the contract's, so input that passes every check on the
        // device is still refused by the relay.
        Intent intent = new Intent(app, FirstRegisterPrActivity.class)
                .putExtra("contract_id_from_IDPWRegisterPrActivity", "1000000001")
                .putExtra("old_password_from_IDPWRegisterPrActivity", "not-the-password");
        FirstRegisterPrActivity first = open(FirstRegisterPrActivity.class, intent);
        EditText password = first.findViewById(R.id.passwordText);
        EditText mail = first.findViewById(R.id.mailText);
        AlertDialog last = null;
        // Each row is password, address and the message array it must raise: five characters,
        // letters only, digits only, no dot after the @, two @ signs; the last row passes those
        // checks and raises msg_053.
        String[][] cases = {
                {"abc12", "hanako@example.co.jp", "msg_036"},
                {"abcdefg", "hanako@example.co.jp", "msg_037"},
                {"1234567", "hanako@example.co.jp", "msg_037"},
                {"abc123", "hanako@example", "msg_038"},
                {"abc123", "hanako@@example.co.jp", "msg_038"},
                {"abc123", "hanako@example.co.jp", "msg_053"}};
        for (String[] c : cases) {
            password.setText(c[0]);
            mail.setText(c[1]);
            first.findViewById(R.id.registrationNextButton).performClick();
            // last carries the previous row's dialog into dialogAfter, so each row checks its own
            // dialog.
            last = dialogAfter(last);
            // Looks the array id up by name so rows hold names, e.g. "msg_037" gives
            // R.array.msg_037.
            int id = app.getResources().getIdentifier(c[2], "array", app.getPackageName());
            assertEquals(c[0] + " " + c[1], message(id), text(last));
        }
        // one tap selects one choice and clears the other
        first.findViewById(R.id.requestMailCheck).performClick();
        first.findViewById(R.id.requestMailCheckNo).performClick();
        assertTrue(first.mailCheckNoSelected);
        // Tapping No after Yes leaves only No selected.
        assertFalse(first.mailCheckSelected);

        first.findViewById(R.id.registrationNextButton).performClick();
        // With a mail choice made the request reaches the relay, which refuses it, and the
        // contract stays unregistered.
        AlertDialog refused = dialogAfter(last);
        assertTrue(text(refused), text(refused).startsWith(app.getResources().getStringArray(R.array.msg_905)[0]));
        assertFalse(relay.contract("1000000001").ibRegistered);
    }

    @Test
    public void passcodeMismatchStartsOver() {
        startSession();
        AppPassRegisterPrActivity passcode = open(AppPassRegisterPrActivity.class, new Intent(app, AppPassRegisterPrActivity.class));
        TextView guide = passcode.findViewById(R.id.guide_text);
        String registerGuide = guide.getText().toString();
        type(passcode, "1357");
        // The guide text changes when the screen moves on to the confirmation entry.
        waitFor(() -> !guide.getText().toString().equals(registerGuide));
        type(passcode, "2468");
        // A different confirmation shows msg_031 and the guide goes back to its first text, so
        // both entries start over.
        assertEquals(message(R.array.msg_031), text(dialog()));
        waitFor(() -> guide.getText().toString().equals(registerGuide));
        type(passcode, "2468");
        waitFor(() -> !guide.getText().toString().equals(registerGuide));
        // Two matching entries of the new passcode complete the registration.
        type(passcode, "2468");
        nextScreen(RegisterCompleteActivity.class);
    }

    @Test
    public void tutorialPagesAndBackOnTheStartScreensAsksToQuit() {
        startSession();
        Intent intent = new Intent(app, TutorialPrActivity.class).putExtra("SplashPrActivity_isFirst", true);
        TutorialPrActivity tutorial = open(TutorialPrActivity.class, intent);
        android.widget.Button next = tutorial.findViewById(R.id.tutorial_next);
        androidx.viewpager.widget.ViewPager pager = tutorial.findViewById(R.id.viewpager);
        int pages = pager.getAdapter().getCount();
        // Each tap moves one page on, so n pages take n - 1 taps: with 4 pages the current item
        // reads 1, 2, 3, and the label is still the next label before each tap.
        for (int page = 1; page < pages; page++) {
            assertEquals(app.getString(R.string.TUTORIAL_NEXT_BUTTON_LABEL), next.getText().toString());
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the same button carries the login label.
        assertEquals(app.getString(R.string.TUTORIAL_LOGIN_BUTTON_LABEL), next.getText().toString());

        AlertDialog last = null;
        Activity[] screens = {tutorial,
                open(AgreementPrActivity.class, new Intent(app, AgreementPrActivity.class).putExtra("called_from", "called_from_AppStart")),
                open(FirstRegisterPrActivity.class, new Intent(app, FirstRegisterPrActivity.class)),
                open(AppPassRegisterPrActivity.class, new Intent(app, AppPassRegisterPrActivity.class)),
                open(RegisterCompleteActivity.class, new Intent(app, RegisterCompleteActivity.class))};
        // Back on each start screen asks to quit with msg_013; the dialogs are fetched one after
        // another, and the class name labels a failure.
        for (Activity screen : screens) {
            screen.onBackPressed();
            last = dialogAfter(last);
            assertEquals(screen.getClass().getSimpleName(), message(R.array.msg_013), text(last));
        }
        // On the last page the button leads to the terms.
        next.performClick();
        nextScreen(AgreementPrActivity.class);
    }

    @Test
    public void termsFromTheMenuOnlyShowTheTextAndFetchErrorsAreShown() {
        startSession();
        // Opened from the menu the terms are only shown: the text loads and the agree buttons are
        // gone.
        AgreementPrActivity terms = open(AgreementPrActivity.class,
                new Intent(app, AgreementPrActivity.class).putExtra("called_from", "called_from_SlideMenu"));
        TextView text = terms.findViewById(R.id.rule_message);
        waitFor(() -> text.getText().length() > 0);
        assertEquals(android.view.View.GONE, terms.findViewById(R.id.agreeButtonLayout).getVisibility());

        // The next terms fetch fails once with 500, and its error dialog names the status.
        relay.failNext("/resource/usepolicy", 500, 1);
        open(AgreementPrActivity.class, new Intent(app, AgreementPrActivity.class).putExtra("called_from", "called_from_SlideMenu"));
        assertEquals(message(R.array.msg_904, app.getString(R.string.http_status_err) + "(500)"), text(dialog()));
    }
}

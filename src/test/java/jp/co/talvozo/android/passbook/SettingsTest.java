/*
 * Drives the settings screen and the screens it opens through Robolectric. It covers the push and
 * fingerprint switches, the passcode change, backup and restore of the memo database, app reset,
 * panel edits, permission results and the crash dialog. Each test opens SettingActivity through
 * settings(), acts on its views, then reads what the action leaves behind: the dialog, the next
 * screen's intent, shared preferences or database rows. The private helpers are shared by several
 * tests: taps, PIN entry, passing a finished screen's result back, fingerprint hardware, memo
 * rows, and the confirm-then-wait flow behind backup and restore. Most tests first need
 * app.encryptionKey set, or a logged-in or registered state from LoginTest.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.MobileCore;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import app.backup.BackupTask;
import app.backup.RestoreTask;
import app.common.CommonUtil;
import app.error.AppException;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import jp.co.talvozo.android.passbook.activity.AppPassAuthenticationPrActivity;
import jp.co.talvozo.android.passbook.activity.AppPassRegisterPrActivity;
import jp.co.talvozo.android.passbook.activity.PanelEditActivity;
import jp.co.talvozo.android.passbook.activity.SettingActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import jp.co.talvozo.android.passbook.activity.TutorialPrActivity;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

public class SettingsTest extends AppTest {

    /**
     * Builds a new SettingActivity on every call, so its switches are read again from stored
     * state; fingerprintSwitchedOnAndOff relies on this to see the saved flag reflected in a fresh
     * switch.
     */
    private SettingActivity settings() {
        return open(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    /** A user's tap on a switch: the touch, then the click it makes. */
    private static void tap(View view) {
        // The down event and the event time share the current uptime. Only performClick toggles
        // the switch, because a down with no matching up is not a click; the touch at (1,1) merely
        // precedes it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.performClick();
    }

    /**
     * Replaces the PIN field's whole text in one setText rather than key by key; callers then wait
     * for the screen to react, by clearing the field or by finishing.
     */
    private static void type(Activity screen, String digits) {
        ((EditText) screen.findViewById(R.id.pin_input_area)).setText(digits);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        // Result code and intent are only final once the screen has called finish, hence the wait.
        // receiveResult then delivers them to the starting screen's onActivityResult under the
        // request code that went with the given intent.
        waitFor(from::isFinishing);
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void pushSwitchedOffAndOn() {
        // A key must be present or base screens finish straight back to the splash, as
        // StartupTest.baseScreensGateTapsRestartAndAnalytics checks; any 32-character value is
        // enough here.
        app.encryptionKey = "0123456789abcdef0123456789abcdef";
        CompoundButton push = settings().findViewById(R.id.push);
        // Push starts enabled in this setup, so the first tap switches it off and the second on
        // again.
        assertTrue(push.isChecked());

        tap(push);
        // The push manager's state changes as soon as the tap is handled, before the dialog is
        // dismissed, and the msg_034 dialog confirms the change.
        assertFalse(MarketingCloudSdk.getInstance().getPushMessageManager().isPushEnabled());
        AlertDialog changed = dialog();
        assertEquals(message(R.array.msg_034), text(changed));

        tap(push);
        assertTrue(MarketingCloudSdk.getInstance().getPushMessageManager().isPushEnabled());
        // dialogAfter(changed) makes the check depend on a dialog shown after the first one;
        // asserting on changed again would pass even if switching back on showed nothing.
        assertEquals(message(R.array.msg_034), text(dialogAfter(changed)));
    }

    @Test
    public void passcodeChangeThenLoginWithTheNewPasscode() {
        // LoginTest's logged-in state has 2580 as its passcode, the one typed on the check screens
        // below.
        LoginTest.loggedIn(this);
        SettingActivity settings = settings();
        settings.findViewById(R.id.passwordChange).performClick();
        Intent checkIntent = nextScreen(AppPassAuthenticationPrActivity.class);
        // The passcode check is started with key_pin_change_flg set, and the register screen later
        // gets the same flag.
        assertTrue(checkIntent.getBooleanExtra("key_pin_change_flg", false));
        AppPassAuthenticationPrActivity check = open(AppPassAuthenticationPrActivity.class, checkIntent);
        // Typing the current passcode lets the check screen finish with its result; once that
        // reaches settings, settings starts the new-passcode screen.
        type(check, "2580");
        returnResult(check, settings, checkIntent);

        // cancel on the new passcode goes back to the check
        Intent newIntent = nextScreen(AppPassRegisterPrActivity.class);
        assertTrue(newIntent.getBooleanExtra("key_pin_change_flg", false));
        AppPassRegisterPrActivity newPasscode = open(AppPassRegisterPrActivity.class, newIntent);
        // Back on the new-passcode screen finishes it, and when settings receives that result it
        // starts the check screen over, so the old passcode must be entered again before a new one
        // can be set.
        newPasscode.onBackPressed();
        returnResult(newPasscode, settings, newIntent);
        checkIntent = nextScreen(AppPassAuthenticationPrActivity.class);
        check = open(AppPassAuthenticationPrActivity.class, checkIntent);
        type(check, "2580");
        returnResult(check, settings, checkIntent);

        newIntent = nextScreen(AppPassRegisterPrActivity.class);
        AppPassRegisterPrActivity again = open(AppPassRegisterPrActivity.class, newIntent);
        // The new passcode is entered twice: after the first entry the field empties for the
        // confirmation, and only a matching second entry finishes the screen.
        type(again, "1357");
        waitFor(() -> ((EditText) again.findViewById(R.id.pin_input_area)).getText().length() == 0);
        type(again, "1357");
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The success toast text is the second element of msg_108.
        assertEquals(app.getResources().getStringArray(R.array.msg_108)[1], ShadowToast.getTextOfLatestToast());

        // Logging in again with 1357 reaching TopPrActivity proves the new passcode was stored,
        // not only accepted by the register screen.
        type(LoginTest.passcodeScreen(this), "1357");
        nextScreen(TopPrActivity.class);
    }

    private ShadowFingerprintManager fingerprint() {
        // Fingerprint hardware is reported as a system feature first; the returned shadow belongs
        // to the app's FingerprintManager, so detection and enrolled-fingerprint settings made
        // through one call still hold on the next call.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private String fingerprintFlag() {
        // An empty string means the flag was never written; the tests expect the literal strings
        // "true" or "false".
        return app.getSharedPreferences("appli_info", 0).getString("finger_print_use_flg", "");
    }

    @Test
    public void fingerprintSwitchedOnAndOff() {
        LoginTest.registered(this);
        app.encryptionKey = "0123456789abcdef0123456789abcdef";
        // no sensor: the switch can't be used
        assertFalse(settings().findViewById(R.id.fingerprint).isEnabled());

        // With hardware detected and one enrolled fingerprint, the switch becomes usable and
        // starts checked, so fingerprint login is on by default once both exist.
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(1);
        CompoundButton use = settings().findViewById(R.id.fingerprint);
        assertTrue(use.isEnabled());
        assertTrue(use.isChecked());
        use.performClick();
        assertEquals("false", fingerprintFlag());
        // Switching off writes "false" to appli_info, and a passcode screen built afterwards reads
        // it into fingerprintEnabled.
        assertFalse(LoginTest.passcodeScreen(this).fingerprintEnabled);

        // A fresh settings screen shows the switch reloaded from the stored flag.
        use = settings().findViewById(R.id.fingerprint);
        assertFalse(use.isChecked());
        use.performClick();
        assertEquals("true", fingerprintFlag());
        assertTrue(LoginTest.passcodeScreen(this).fingerprintEnabled);

        // the fingerprint removed while the screen is open: switching on is refused
        use = settings().findViewById(R.id.fingerprint);
        // The first click switches off. Enrolled fingerprints then drop to zero, so the second
        // click tries to switch on with none enrolled. That shows msg_042, leaves the switch
        // unchecked and keeps the flag at "false".
        use.performClick();
        fingerprint().setDefaultFingerprints(0);
        use.performClick();
        assertEquals(message(R.array.msg_042), text(dialog()));
        assertFalse(use.isChecked());
        assertEquals("false", fingerprintFlag());
    }

    /**
     * The memo is a bound parameter, so any text goes in unchanged; memo() matches only on
     * DETAIL_ID 1, and the other column values are fixed.
     */
    private static final String MEMO_SQL = "INSERT OR REPLACE INTO MEMO_INFO (ACCOUNT_ID, DETAIL_ID, CATEGORY, MEMO) VALUES ('1', 1, '', ?)";

    private void setMemo(String memo) {
        // Each write opens its own helper and closes through helper.closeDatabase, so no
        // connection stays open into the backup or restore that follows.
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL(MEMO_SQL, new String[]{memo});
        helper.closeDatabase(db);
    }

    private String memo() {
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MEMO FROM MEMO_INFO WHERE DETAIL_ID = 1", null);
        // Returns the MEMO of the first row with DETAIL_ID 1, or null when no row exists; the
        // cursor is closed before the database.
        String memo = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        helper.closeDatabase(db);
        return memo;
    }

    private File backupFile() {
        // One name gives both the directory, through CommonUtil.backupDir, and the zip file name
        // inside it.
        String name = app.getString(R.string.APP_DIR_BACKUP);
        return new File(CommonUtil.backupDir(name, app), name + ".zip");
    }

    /** Confirms the dialog the button asks with and returns the outcome shown once the work's progress dialog has closed. */
    private AlertDialog confirm(View button, int ask, int progress, AlertDialog previous) {
        // The button shows a confirmation dialog. dialogAfter(previous) makes sure it is a dialog
        // shown after the one from an earlier step, so the ask message is checked on the new
        // dialog.
        button.performClick();
        AlertDialog asked = dialogAfter(previous);
        assertEquals(message(ask), text(asked));
        press(asked, AlertDialog.BUTTON_POSITIVE);
        // After the positive press the progress dialog can appear in between. The wait ends only
        // when a showing dialog appears that is neither the ask nor the progress message, which is
        // the outcome.
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != asked && latest.isShowing() && !text(latest).equals(message(progress));
        });
        // Checking every shown dialog proves that no progress dialog is still open, so the work
        // has ended before callers look at files or the database.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown instanceof AlertDialog && text((AlertDialog) shown).equals(message(progress)));
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog backup(SettingActivity settings, AlertDialog previous) {
        // Backup asks with msg_019 and shows msg_020 while running.
        return confirm(settings.findViewById(R.id.backup), R.array.msg_019, R.array.msg_020, previous);
    }

    private AlertDialog restore(SettingActivity settings, AlertDialog previous) {
        // Restore asks with msg_022 and shows msg_024 while running.
        return confirm(settings.findViewById(R.id.restore), R.array.msg_022, R.array.msg_024, previous);
    }

    @Test
    public void backupThenRestoreBringsBackTheMemo() {
        LoginTest.loggedIn(this);
        // The memo saved before the backup is the value the restore must bring back.
        setMemo("before");
        SettingActivity settings = settings();
        AlertDialog done = backup(settings, null);
        assertEquals(message(R.array.msg_021), text(done));
        // A successful backup shows msg_021 and leaves the zip at the path backupFile() computes.
        assertTrue(backupFile().isFile());

        // Changing the memo after the backup proves that the restore replaces it rather than
        // leaving it alone.
        setMemo("after");
        AlertDialog restored = restore(settings, done);
        assertEquals(message(R.array.msg_025), text(restored));
        // Confirming the msg_025 outcome restarts the app at the splash, which goes on to the
        // passcode check; the memo read after that is the backed-up value.
        press(restored, AlertDialog.BUTTON_POSITIVE);
        open(SplashPrActivity.class, nextScreen(SplashPrActivity.class));
        nextScreen(AppPassAuthenticationPrActivity.class);
        assertEquals("before", memo());
    }

    @Test
    public void restoreWithoutABackupOrFromABadFile() throws IOException {
        LoginTest.loggedIn(this);
        setMemo("kept");
        SettingActivity settings = settings();
        // No backup file exists yet, so restore reports msg_023 with the expected backup path
        // filled in.
        AlertDialog none = restore(settings, null);
        assertEquals(message(R.array.msg_023, backupFile().getPath()), text(none));

        // a damaged file
        backupFile().getParentFile().mkdirs();
        // Five arbitrary bytes make a file that is not a valid backup; restore then fails with
        // msg_903 carrying crypt_err.
        try (FileOutputStream out = new FileOutputStream(backupFile())) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        AlertDialog damaged = restore(settings, none);
        assertEquals(message(R.array.msg_903, app.getString(R.string.crypt_err)), text(damaged));

        // a file made under another session key
        app.sessionKey = "00112233445566778899aabbccddeeff";
        AlertDialog done = backup(settings, damaged);
        app.sessionKey = "ffeeddccbbaa99887766554433221100";
        AlertDialog other = restore(settings, done);
        assertEquals(message(R.array.msg_903, app.getString(R.string.crypt_err)), text(other));
        // None of the three failed restores changed the memo.
        assertEquals("kept", memo());
    }

    @Test
    public void aFullDiskFailsTheBackupAndTheRestoreCopy() throws IOException {
        // each copy's last bytes reach the disk when its buffer is flushed, here onto a full disk
        File database = app.getDatabasePath(app.getString(R.string.DATABASE_NAME));
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), new byte[100]);
        // The task is subclassed with empty callbacks, so only the thrown exception and
        // errorMessage are observed.
        BackupTask backup = new BackupTask(app) {
            protected void onSuccess() {
            }

            protected void onError(Throwable e, String errorMessage) {
            }
        };
        // Writes to /dev/full fail for lack of space, so exportDatabase throws IOException and
        // leaves db_io_err in errorMessage.
        assertThrows(IOException.class, () -> backup.exportDatabase("/dev/full"));
        assertEquals(app.getString(R.string.db_io_err), backup.errorMessage);

        File copy = new File(app.getFilesDir(), "copy");
        // The database is moved to copy, and its own path becomes a symlink to /dev/full.
        // importDatabase then writes the copy's bytes into the full device and fails the same way.
        Files.move(database.toPath(), copy.toPath());
        Files.createSymbolicLink(database.toPath(), Paths.get("/dev/full"));
        RestoreTask restore = new RestoreTask(app) {
            protected void onSuccess() {
            }

            protected void onError(Throwable e, String errorMessage) {
            }
        };
        assertThrows(IOException.class, () -> restore.importDatabase(copy.getPath()));
        assertEquals(app.getString(R.string.db_io_err), restore.errorMessage);
    }

    @Test
    public void appResetLeadsToAFirstStart() {
        LoginTest.loggedIn(this);
        SettingActivity settings = settings();
        // Reset asks with msg_007.
        settings.findViewById(R.id.initialize).performClick();
        AlertDialog ask = dialog();
        assertEquals(message(R.array.msg_007), text(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // Confirming replaces the contact key with SMC_DUMMY_ID, empties init_info and finishes
        // settings, all before the splash runs.
        assertEquals(app.getString(R.string.SMC_DUMMY_ID), MarketingCloudSdk.getInstance().getRegistrationManager().getContactKey());
        assertTrue(app.getSharedPreferences("init_info", 0).getAll().isEmpty());
        assertTrue(settings.isFinishing());

        Intent splash = nextScreen(SplashPrActivity.class);
        // KEY_REQUEST 2 is the code that StartupTest.runningGuardAndRequestCodes shows forcing a
        // first start.
        assertEquals(2, splash.getIntExtra("KEY_REQUEST", -1));
        open(SplashPrActivity.class, splash);
        // After the splash the tutorial opens as a first start, and appli_id is empty.
        assertTrue(nextScreen(TutorialPrActivity.class).getBooleanExtra("SplashPrActivity_isFirst", false));
        assertTrue(app.getSharedPreferences("appli_info", 0).getString("appli_id", "").isEmpty());
        // The USER_INFO row is back to AUTH_FLG "0" with a null AUTH_PATTERN, so the user has to
        // register again.
        Cursor user = new DatabaseHelper(app).openReadableDatabase().rawQuery("SELECT AUTH_FLG, AUTH_PATTERN FROM USER_INFO", null);
        assertTrue(user.moveToFirst());
        assertEquals("0", user.getString(0));
        assertTrue(user.isNull(1));
        user.close();
    }

    @Test
    public void panelHiddenAndThemeChangedShowOnTheTopScreen() {
        TopPrActivity top = LoginTest.loggedIn(this);
        assertEquals(View.VISIBLE, top.findViewById(R.id.installmentView).getVisibility());
        top.findViewById(R.id.editButton).performClick();
        Intent editIntent = nextScreen(PanelEditActivity.class);
        PanelEditActivity edit = open(PanelEditActivity.class, editIntent);
        // On panel edit, the installment text and the investment check hide installment and show
        // investment on top; blue and Tamaru pick the theme and character, and close applies them.
        edit.findViewById(R.id.installmentText).performClick();
        edit.findViewById(R.id.investmentCheckButton).performClick();
        edit.findViewById(R.id.blueRadioButton).performClick();
        edit.findViewById(R.id.tamaruRadioButton).performClick();
        edit.findViewById(R.id.editCloseButton).performClick();

        // The last analytics event carries contextdata with the chosen panel, character and color
        // labels; the cast is unchecked because getValues returns an untyped map.
        List<Event> events = MobileCore.core.eventHub.getEvents();
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) events.get(events.size() - 1).data.getValues().get("contextdata");
        assertEquals(app.getString(R.string.PANELEDIT_INVESTMENT_LABEL), data.get("cd.pb_panel_kouza"));
        assertEquals(app.getString(R.string.PANELEDIT_TAMARU_RADIO_BUTTON), data.get("cd.pb_panel_chara"));
        assertEquals(app.getString(R.string.PANELEDIT_COLOR_BLUE), data.get("cd.pb_panel_color"));

        Intent back = nextScreen(TopPrActivity.class);
        // The return to the top screen uses FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing
        // top screen are cleared rather than stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        top = open(TopPrActivity.class, back);
        assertEquals(View.GONE, top.findViewById(R.id.installmentView).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.investmentView).getVisibility());
        TypedValue color = new TypedValue();
        // The new top screen resolves colorPrimary to theme_blue, and its stage image comes from a
        // resource whose name ends in _tamaru.
        top.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, color, true);
        assertEquals(app.getColor(R.color.theme_blue), color.data);
        int stage = shadowOf(((android.widget.ImageView) top.findViewById(R.id.stageImage)).getDrawable()).getCreatedFromResId();
        assertTrue(app.getResources().getResourceEntryName(stage).endsWith("_tamaru"));
    }

    @Test
    public void permissionResultsOpenBackupOrRestoreOrSayDenied() {
        app.encryptionKey = "0123456789abcdef0123456789abcdef";
        SettingActivity settings = settings();
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 with a denial shows msg_043. A grant for code 0 opens the backup
        // confirmation msg_019, and a grant for code 1 opens the restore confirmation msg_022.
        settings.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = dialog();
        assertEquals(message(R.array.msg_043), text(denied));
        settings.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog backup = dialogAfter(denied);
        assertEquals(message(R.array.msg_019), text(backup));
        settings.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(message(R.array.msg_022), text(dialogAfter(backup)));
    }

    @Test
    public void anExceptionOnAScreenShowsTheCrashDialog() {
        Throwable[] passedOn = new Throwable[1];
        // The default uncaught handler is swapped for one that records the exception, and restored
        // in finally so later tests keep the original.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        try {
            app.encryptionKey = "0123456789abcdef0123456789abcdef";
            settings();
            AppException crash = new AppException("broken", app.getString(R.string.dataupdate));
            // The AppException is thrown on a separate thread; the dialog shows msg_903 filled
            // with the second constructor argument, the dataupdate string.
            new Thread(() -> {
                throw crash;
            }).start();
            AlertDialog shown = dialog();
            assertEquals(message(R.array.msg_903, app.getString(R.string.dataupdate)), text(shown));
            // The recorder has not been called while the dialog is up, so the exception is held
            // back until the user closes it.
            assertEquals(null, passedOn[0]);
            shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Pressing OK passes the same exception on to the default handler that was set before,
            // here the recorder.
            waitFor(() -> passedOn[0] == crash);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}

/*
 * Shared setup and waiting helpers for the app tests. Before each test it reroutes AsyncTask
 * execution through a counter, points the static application instance at this test's application
 * and resets the relay. After each test, finishBackgroundWork waits until the fraud SDK's handler
 * has drained, no counted task is running and the main looper is idle. Test steps wait through
 * waitFor, which keeps idling the main looper for up to 30 seconds, and act through open and
 * press.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.lorsabex.fraud.sdk.FraudAlertSDK;
import relay.RelayServer;

/**
 * Base of the tests that run the app against the relay stand-in: each test is a new process
 * (the application's static instance is this test's application) and a freshly seeded relay.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ExtendedApplication app;
    protected RelayServer relay;

    /** The app's background tasks started and not yet finished (their results are then posted). */
    private static final AtomicInteger running = new AtomicInteger();

    @Before
    public void startProcess() {
        // Installed before the app is touched, so every task the app starts goes through the
        // counter.
        countBackgroundTasks();
        app = (ExtendedApplication) RuntimeEnvironment.getApplication();
        ExtendedApplication.instance = app;
        relay = RelayServer.start();
        relay.reset();
    }

    /** Counts the app's AsyncTasks, which still run one after another as on the device. */
    static void countBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Tasks are counted when submitted, not when they start, so tasks still queued behind
            // the serial executor keep finishBackgroundWork waiting.
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally so that a task which throws still lowers the count; otherwise the
                    // after-test wait would run until its timeout.
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void endProcess() {
        finishBackgroundWork();
    }

    /**
     * Lets the app's running relay calls, other tasks and fraud-SDK upload finish and delivers their results in
     * this test, so that none lands in the next one; frames run again.
     */
    static void finishBackgroundWork() {
        ShadowChoreographer.setPaused(false);
        if (FraudAlertSDK._sharedInstance != null) {
            AtomicBoolean sent = new AtomicBoolean();
            // The marker runs only after everything queued before it on that handler; post returns
            // false when the handler's looper is quitting, and then there is nothing to wait for.
            if (FraudAlertSDK._sharedInstance.mHandler.post(() -> sent.set(true))) {
                waitFor(sent::get);
            }
        }
        // Both conditions must hold at once: a finishing task posts its result to the main looper,
        // so an idle looper alone or a zero count alone is not enough.
        waitFor(() -> running.get() == 0 && ShadowLooper.shadowMainLooper().isIdle());
    }

    /** Runs the main looper while background work (server calls, delays) goes on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs posted main-thread messages such as task results, and the sleep gives
            // background threads time to progress between checks.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen the app starts. */
    protected Intent nextScreen() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen; the one-element array carries that intent out of the lambda.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next screen and asserts its class. */
    protected Intent nextScreen(Class<? extends Activity> expected) {
        Intent next = nextScreen();
        // A browser or other implicit intent has no component and fails here; use browsed() for
        // those.
        assertNotNull(next.getComponent());
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The URL the app hands to the browser next. */
    protected String browsed() {
        Intent view = nextScreen();
        org.junit.Assert.assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /** Creates, starts and resumes a screen, as the system does for an intent. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for a dialog (not a progress indicator) other than the given one to show, and returns it. */
    protected static AlertDialog dialogAfter(AlertDialog previous) {
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it has to be excluded explicitly; previous is
            // compared by identity, so the same dialog showing again does not count.
            return latest != previous && latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a dialog and returns it. */
    protected static AlertDialog dialog() {
        // With no previous dialog, a dialog already showing before the call ends the wait
        // immediately.
        return dialogAfter(null);
    }

    /** The title and message of a dialog, as shown. */
    protected static String text(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /** The dialog's title and message as they come from a message resource [title, pattern]. */
    protected String message(int array, Object... values) {
        String[] message = app.getResources().getStringArray(array);
        // message[0] is the title and message[1] a MessageFormat pattern: with the pattern "{0}
        // items" and the value 1000, the second part reads "1,000 items" in an English locale,
        // because numbers are formatted with grouping.
        return message[0] + ": " + java.text.MessageFormat.format(message[1], values);
    }

    /** Presses a dialog button (AlertDialog.BUTTON_POSITIVE, ...). */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, such as a dismissal or the next step, before the test
        // continues.
        ShadowLooper.idleMainLooper();
    }
}

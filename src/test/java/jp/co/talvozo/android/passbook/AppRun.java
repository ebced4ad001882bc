/*
 * run starts the relay and the launcher activity, then loops. settle idles the main looper in 50
 * ms steps and returns the first started intent that names a component, or null after 40 rounds.
 * print and texts read the screen's window view tree and Robolectric's record of shown dialogs.
 * The next activity is built from the intent's component class and given that intent, so it sees
 * the extras it was started with.
 */
package jp.co.talvozo.android.passbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import relay.RelayServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the host's part only. It starts the manifest's launcher activity
 * under Robolectric, lets the app run, follows every screen the app opens and prints each one's
 * activity, visible texts and dialogs, until no new screen opens. Run with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        RelayServer.start();
        Activity screen = Robolectric.buildActivity(Manifests.launcherActivity()).setup().get();
        while (screen != null) {
            // The next intent is taken before printing, so the printed texts and dialogs include
            // what finished background work put on screen.
            Intent next = settle();
            print(screen);
            // A component class that is not an Activity makes asSubclass throw ClassCastException.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Runs the main looper while background work (server calls, delays) goes on; returns a started screen. */
    static Intent settle() throws InterruptedException {
        // Waits at most 40 rounds of 50 ms, about two seconds; getNextStartedActivity removes each
        // intent it returns, so an intent without a component, such as a browser view, is skipped
        // and lost.
        for (int quiet = 0; quiet < 40; quiet++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is an AlertDialog too, so progress indicators that are still showing
            // are printed as well.
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("   [dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown() is false when the view or any ancestor is hidden, so this one check drops the
        // whole subtree; texts come out depth first with parents before children, and button
        // labels are included because buttons are TextViews.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

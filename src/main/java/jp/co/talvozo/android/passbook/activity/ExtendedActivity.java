/*
 * Gives every screen that extends it one shared startup path. onCreate stores the
 * ExtendedApplication and points the crash handler at this screen. It then either calls
 * setupScreen or, when no encryption key is held, marks the application for restart and opens
 * SplashPrActivity. onResume and onActivityResult also reattach the crash handler before calling
 * the subclass hooks, so the handler follows whichever screen was last resumed or got a result.
 * State shared between screens lives on the application object: encryptionKey, finishOnRestart,
 * appStarted and defaultExceptionHandler.
 */
package jp.co.talvozo.android.passbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import app.error.CrashHandler;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;

/**
 * Base for screens. It forwards lifecycle events to the empty hooks, keeps the crash handler
 * pointed at the current screen, drops rapid repeat taps and sends screens without an encryption key
 * back to the splash screen.
 */
public class ExtendedActivity extends Activity {
    public ExtendedApplication application;
    /**
     * Time of the last ACTION_DOWN in milliseconds. Starting at 0 lets the first touch pass.
     */
    public long lastTouchTime = 0;

    public void onScreenPause() {
    }

    public void onScreenResume() {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onWindowFocus() {
    }

    public void setupScreen(Bundle bundle) {
    }

    public final void installCrashHandler() {
        // An installed CrashHandler is reused, with only its context moved to this screen.
        // Otherwise a new one is made that wraps the previous handler.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultUncaughtExceptionHandler instanceof CrashHandler) {
            CrashHandler crashHandler = (CrashHandler) defaultUncaughtExceptionHandler;
            if (crashHandler.context != this) {
                crashHandler.context = this;
                Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
                return;
            }
            return;
        }
        ExtendedApplication extendedApplication = this.application;
        // The first handler found that is not a CrashHandler is kept on the application, so every
        // later wrap passes that same handler instead of whatever default is current.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = extendedApplication.defaultExceptionHandler;
        if (uncaughtExceptionHandler == null) {
            uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            extendedApplication.defaultExceptionHandler = uncaughtExceptionHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, uncaughtExceptionHandler));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onWindowFocus();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // A touch that follows the previous one within 300 ms is dropped
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTimeMillis = System.currentTimeMillis();
            // For taps at 0, 250 and 500 ms, the first passes and the second, 250 ms later, is
            // dropped. Because lastTouchTime moves on even for dropped taps, the third is also 250
            // ms after the one before it and is dropped too. Only ACTION_DOWN is timed.
            long elapsed = currentTimeMillis - this.lastTouchTime;
            this.lastTouchTime = currentTimeMillis;
            if (elapsed < 300) {
                return false;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.application = (ExtendedApplication) getApplication();
        installCrashHandler();
        // SplashPrActivity runs setupScreen without a key, since it is where the redirect below
        // leads.
        if ((this instanceof SplashPrActivity) || this.application.encryptionKey != null) {
            setupScreen(bundle);
            return;
        }
        // Without session data the app starts over from the splash screen
        ExtendedApplication extendedApplication = ExtendedApplication.instance;
        // onRestart finishes any screen brought back to the front while finishOnRestart is true.
        extendedApplication.finishOnRestart = true;
        extendedApplication.appStarted = false;
        Intent intent = new Intent(this, SplashPrActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The screen closes after starting the splash screen, so it does not stay behind it in the
        // back stack.
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (this.application.finishOnRestart) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reattaches the crash handler before the subclass sees the result, since another screen's
        // onResume may have moved it while this one waited.
        installCrashHandler();
        handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        onScreenPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same reattach as in onActivityResult, done before onScreenResume runs subclass code.
        installCrashHandler();
        onScreenResume();
    }
}

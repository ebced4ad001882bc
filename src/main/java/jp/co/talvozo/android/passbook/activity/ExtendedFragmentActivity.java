/*
 * Gives FragmentActivity screens the key check and crash handler setup of the other bases, with a
 * smaller set of hooks. onCreate stores the ExtendedApplication and retargets or installs the
 * crash handler. It then either redirects to SplashPrActivity when no encryption key is held or
 * calls the no-argument setupScreen. onActivityResult reattaches the crash handler and calls
 * handleActivityResult without passing on the request code, result code or intent. onPause and
 * onResume call no screen hooks; this class has no onScreenPause or onScreenResume.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import app.error.CrashHandler;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;

public class ExtendedFragmentActivity extends FragmentActivity {
    public ExtendedApplication application;
    /**
     * ACTION_DOWN time in milliseconds; 0 lets the first touch pass.
     */
    public long lastTouchTime = 0;

    public void handleActivityResult() {
    }

    public void setupScreen() {
    }

    public void onWindowFocus() {
    }

    public final void installCrashHandler() {
        // Reuses an installed CrashHandler by moving its context here, or wraps the earlier
        // handler in a new one.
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
        // Saved once on the application, so each later wrap passes the same earlier handler.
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
            // Updated even for dropped taps, so a run of taps each under 300 ms from the one
            // before is dropped after its first.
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
        // There is no splash exemption here either; subclasses without an encryption key restart
        // from SplashPrActivity.
        if (this.application.encryptionKey == null) {
            // Without session data the app starts over from the splash screen
            ExtendedApplication extendedApplication = ExtendedApplication.instance;
            // finishOnRestart makes onRestart close this kind of screen if it is brought back, and
            // appStarted is cleared.
            extendedApplication.finishOnRestart = true;
            extendedApplication.appStarted = false;
            Intent intent = new Intent(this, SplashPrActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        // Only reached when an encryption key is present.
        setupScreen();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Closes the screen on restart while the application flag set by the redirect is on.
        if (this.application.finishOnRestart) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code, result code and intent are not passed to the hook.
        installCrashHandler();
        handleActivityResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the crash handler is retargeted; no subclass hook runs on resume.
        installCrashHandler();
    }
}

/*
 * Gives AppCompat screens the same startup and lifecycle path as ExtendedActivity. onCreate stores
 * the ExtendedApplication, points the crash handler at this screen, and either calls setupScreen
 * or restarts from SplashPrActivity. onResume and onActivityResult reattach the crash handler
 * before calling onScreenResume and handleActivityResult, and onPause calls onScreenPause.
 * Subclasses override the five empty hooks; the touch filter and the finishOnRestart check work as
 * in the plain Activity base.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.error.CrashHandler;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;

public class ExtendedAppCompatActivity extends AppCompatActivity {
    public ExtendedApplication application;
    /**
     * ACTION_DOWN time in milliseconds, compared against the next down event.
     */
    public long lastTouchTime = 0;

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onScreenPause() {
    }

    public void onScreenResume() {
    }

    public void onWindowFocus() {
    }

    public void setupScreen(Bundle bundle) {
    }

    public final void installCrashHandler() {
        // Either retargets an installed CrashHandler to this screen, or wraps the saved earlier
        // handler in a new CrashHandler.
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
        // Saved once on the application, so later wraps reuse the same earlier handler.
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
            // lastTouchTime moves on even when a tap is dropped, so after the first tap every tap
            // kept under 300 ms from the one before it is dropped. With lastTouchTime at 0 the
            // first touch always passes.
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
        // There is no splash exemption here; every subclass without an encryption key redirects.
        if (this.application.encryptionKey != null) {
            setupScreen(bundle);
            return;
        }
        // Without session data the app starts over from the splash screen
        ExtendedApplication extendedApplication = ExtendedApplication.instance;
        // finishOnRestart makes onRestart close any screen brought back later, and appStarted is
        // cleared.
        extendedApplication.finishOnRestart = true;
        extendedApplication.appStarted = false;
        Intent intent = new Intent(this, SplashPrActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing splash instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Closes the screen as soon as it restarts while the application flag is set, which the
        // redirect in onCreate does.
        if (this.application.finishOnRestart) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reattaches the crash handler before handleActivityResult runs subclass code.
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
        // Subclass pause work runs after the framework's own onPause.
        onScreenPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retargets the crash handler to this screen before onScreenResume runs.
        installCrashHandler();
        onScreenResume();
    }
}

/*
 * Receives fingerprint authentication callbacks and forwards them: success goes to the listener,
 * help text goes to statusText, and errors go to both unless cancel2 ended the wait. The caller
 * sets cancellationSignal for the wait it starts. cancel2 then cancels it and marks the
 * cancellation as self-made, so the resulting error callback is ignored.
 */
package app.net.task;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * 指紋認証の結果を受け取り、画面（リスナー）へ渡す
 */
public class FingerprintAuthenticator extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * 指紋認証の結果の通知先
     */
    public interface FingerprintAuthListener {
        /** 認証できた */
        void onAuthenticated(FingerprintManagerCompat.AuthenticationResult result);

        /** 認証を続けられない（試行回数超過など） */
        void onError();
    }

    /** 指紋マネージャー */
    public final FingerprintManagerCompat fingerprintManager;
    /** 指紋アイコン */
    public final ImageView icon;
    /** 状態表示 */
    public final TextView statusText;
    /** キャンセルボタン */
    public final Button cancelButton;
    /** 通知先 */
    public final FingerprintAuthListener listener;
    /** 認証待ちの取り消し */
    public CancellationSignal cancellationSignal;
    /** 自ら取り消したか */
    public boolean selfCancelled;

    /**
     * コンストラクタ
     */
    public FingerprintAuthenticator(FingerprintManagerCompat fingerprintManager, ImageView icon,
            TextView statusText, Button cancelButton, FingerprintAuthListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusText = statusText;
        this.cancelButton = cancelButton;
        this.listener = listener;
    }

    /**
     * 指紋センサーがあり、指紋が登録されているか
     */
    public boolean canAuthenticate() {
        // Needs both a sensor and at least one enrolled fingerprint; if either is missing the
        // result is false.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 認証待ちを取り消す
     */
    public void cancel2() {
        if (cancellationSignal != null) {
            // Set before cancel so that the error callback produced by cancelling is suppressed;
            // clearing the signal makes further calls do nothing.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // The result goes straight to the listener; the views are not updated here.
        listener.onAuthenticated(result);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancelling on pause also ends in an error callback; only a real error is passed on.
        if (!selfCancelled) {
            statusText.setText(errString);
            listener.onError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are only shown; authentication continues and the listener is not told.
        statusText.setText(helpString);
    }
}

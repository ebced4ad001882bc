/*
 * Shows a dialog that listens for a fingerprint and reports the outcome to the host activity.
 * onAttach takes the activity as the FingerprintListener, so the activity must implement it.
 * onCreateView builds the layout and an authenticator that calls back into this fragment. onResume
 * starts listening when the hardware can authenticate, and onPause cancels it. Success reports
 * onAuthResult, an error reports onRetry, and the cancel button or back key reports onCancel; each
 * of these paths dismisses the dialog.
 */
package app.screen;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.net.task.FingerprintAuthenticator;

import jp.co.talvozo.android.passbook.R;

/**
 * This class is a DialogFragment for fingerprint authentication.
 */
public class FingerprintDialogFragment extends DialogFragment
        implements FingerprintAuthenticator.FingerprintAuthListener {

    public Button      cancelButton;

    public FingerprintAuthenticator authHelper;
    public FingerprintListener      listener;
    
    public interface FingerprintListener {
        void onRetry();
        void onCancel();
        void onAuthResult(boolean success, FingerprintManagerCompat.AuthenticationResult cryptResult);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.FINGER_PRINT_AUTH_TITLE));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        View contentFlame = v.findViewById(R.id.contentFlame);
        ViewGroup.LayoutParams llp = contentFlame.getLayoutParams();
        // The content frame takes 78% of the screen width, truncated to an int. For example, 1080
        // pixels gives 842.
        llp.width = (int) (width * 0.78);
        cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });
        
        Activity activity = getActivity();
        // Initialize the views and the fingerprint authenticator.
        FingerprintManagerCompat helper = FingerprintManagerCompat.from(activity);
        ImageView fpImage = (ImageView)v.findViewById(R.id.fingerprint_icon);
        TextView msgText = (TextView)v.findViewById(R.id.fingerprint_status);
        Button btnCancel = (Button)v.findViewById(R.id.cancel_button);
        // The authenticator gets the icon, status text and cancel button, so it can update them,
        // and it gets this fragment as its result listener.
        authHelper = new FingerprintAuthenticator(helper, fpImage, msgText, btnCancel, this);

        if (!authHelper.canAuthenticate()) {
            // If fingerprint authentication can't be used, stop listening.
            authHelper.cancel2();
        }
        
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event){
              // Acting only on ACTION_UP handles each back press once. Returning true consumes the
              // key, so the dialog does not also close itself through its default back handling.
              if ((event.getAction() == KeyEvent.ACTION_UP)
                   && (keyCode == KeyEvent.KEYCODE_BACK)){
                listener.onCancel();
                   dismiss();
                return true;
              } else {
                return false;
              }
            }
          });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start listening for a fingerprint.
        FingerprintAuthenticator authenticator = authHelper;
        if (authenticator.canAuthenticate()) {
            // A fresh signal is made on every resume, because a signal stays cancelled after
            // onPause cancels it. selfCancelled is cleared before listening starts.
            CancellationSignal cancellationSignal = new CancellationSignal();
            authenticator.cancellationSignal = cancellationSignal;
            authenticator.selfCancelled = false;
            // The callbacks arrive on the main thread.
            authenticator.fingerprintManager.authenticate(null, 0, cancellationSignal, authenticator, null);
            authenticator.icon.setImageResource(R.drawable.fingerprint02);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement FingerprintListener.
        listener = (FingerprintListener)getActivity();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps authHelper and listener across configuration changes instead
        // of rebuilding the fragment.
        setRetainInstance(true);
    }

    @Override
    public void onAuthenticated(FingerprintManagerCompat.AuthenticationResult result) {
        listener.onAuthResult(true, result);
        dismiss();
    }

    @Override
    public void onError() {
        listener.onRetry();
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening stops whenever the dialog leaves the foreground, and onResume starts it again
        // with a new signal.
        authHelper.cancel2();
    }
}

/*
 * Runs the first registration screen, with a password field, a mail field and two mutually
 * labelled mail options. setupScreen reads the contract id, old password, branch and account
 * number from the intent, then finds the views and attaches listeners. Each mail option shares one
 * listener with its label, the next button submits through PasswordChangeSubmitListener, and taps
 * on the background layout hide the keyboard. RequestErrorHandler turns request failures into
 * message dialogs through showErrorDialog, which also enables the next button again. The back key
 * opens AppliFinishDialog instead of closing the screen.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.CommonUtil;

import app.net.task.LifecycleTracker;
import app.net.task.ResponseListener;
import app.passbook.handler.DisableOptionClickListener;
import app.passbook.handler.EnableOptionClickListener;
import app.passbook.handler.PasswordChangeSubmitListener;

import java.io.InterruptedIOException;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;

public class FirstRegisterPrActivity extends ExtendedActivity {
    public Button nextButton;
    public EditText passwordField;
    public EditText mailField;
    /**
     * Created in setupScreen and used by onScreenResume and onScreenPause.
     */
    public LifecycleTracker screenTracker;
    public boolean mailCheckSelected;
    public boolean mailCheckNoSelected;
    public LinearLayout registrationLayout;

    public String contractId;

    public String oldPassword;

    public String branch;

    public String accountNumber;

    /**
     * Every field set here starts null or false; setupScreen fills them when the screen is
     * created.
     */
    public FirstRegisterPrActivity() {
        this.screenTracker = null;
        this.mailCheckSelected = false;
        this.mailCheckNoSelected = false;
        this.nextButton = null;
        this.passwordField = null;
        this.mailField = null;
        this.contractId = null;
        this.oldPassword = null;
        this.branch = null;
        this.accountNumber = null;
    }

    /**
     * Nested class for handling request errors.
     */
    public abstract class RequestErrorHandler implements ResponseListener {
        /**
         * The class is abstract, so subclasses supply any ResponseListener methods not written
         * here. An InterruptedIOException, which includes a socket timeout, shows msg_901. Every
         * other throwable shows msg_904 filled with the relay_system_err text.
         */
        @Override
        public void onFailure(Throwable error) {
            if (error instanceof InterruptedIOException) {
                FirstRegisterPrActivity.showErrorDialog(FirstRegisterPrActivity.this, R.array.msg_901, new Object[0]);
                return;
            }
            String errorText = FirstRegisterPrActivity.this.getResources().getString(R.string.relay_system_err);
            FirstRegisterPrActivity.showErrorDialog(FirstRegisterPrActivity.this, R.array.msg_904, new Object[]{errorText});
        }

        @Override
        public void onHttpError(int statusCode) {
            // The status code is appended in parentheses, so a 503 shows the http_status_err text
            // followed by (503).
            String errorText = FirstRegisterPrActivity.this.getResources().getString(R.string.http_status_err);
            FirstRegisterPrActivity.showErrorDialog(FirstRegisterPrActivity.this, R.array.msg_904,
                    new Object[]{errorText + "(" + statusCode + ")"});
        }

        @Override
        public void onMessage(String message) {
            // The message argument is not shown; the dialog uses the fixed relay_response_err
            // text.
            String errorText = FirstRegisterPrActivity.this.getResources().getString(R.string.relay_response_err);
            FirstRegisterPrActivity.showErrorDialog(FirstRegisterPrActivity.this, R.array.msg_904, new Object[]{errorText});
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            // Only errorMessage fills msg_905; errorCode is not shown.
            FirstRegisterPrActivity.showErrorDialog(FirstRegisterPrActivity.this, R.array.msg_905, new Object[]{errorMessage});
        }
    }

    /**
     * Sets up the screen for the FirstRegisterPrActivity.
     */
    @Override
    public void setupScreen(Bundle bundle) {
        setContentView(R.layout.activity_first_registration);

        // Initialize screen tracker
        this.screenTracker = new LifecycleTracker();

        // Get intent extras
        Intent intent = getIntent();
        // contractId and oldPassword stay null when their extras are missing. branch and
        // accountNumber are replaced by empty strings when blank.
        this.contractId = intent.getStringExtra("contract_id_from_IDPWRegisterPrActivity");
        this.oldPassword = intent.getStringExtra("old_password_from_IDPWRegisterPrActivity");
        this.branch = intent.getStringExtra("NORMAL_BRANCH");
        if (CommonUtil.isBlank(this.branch)) {
            this.branch = "";
        }
        this.accountNumber = intent.getStringExtra("NORMAL_ACCOUNT_NUMBER");
        if (CommonUtil.isBlank(this.accountNumber)) {
            this.accountNumber = "";
        }

        // Find views
        this.passwordField = (EditText) findViewById(R.id.passwordText);
        // 145 is InputType.TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        // (144), so the password is shown as typed rather than masked.
        final int INPUT_TYPE_VISIBLE_PASSWORD = 145;
        this.passwordField.setInputType(INPUT_TYPE_VISIBLE_PASSWORD);
        this.mailField = (EditText) findViewById(R.id.mailText);
        this.nextButton = (Button) findViewById(R.id.registrationNextButton);
        this.registrationLayout = (LinearLayout) findViewById(R.id.firstRegistrationLayout);
        ImageView requestMailCheck = (ImageView) findViewById(R.id.requestMailCheck);
        TextView requestMailLabel = (TextView) findViewById(R.id.requestMailLabel);
        ImageView requestMailCheckNo = (ImageView) findViewById(R.id.requestMailCheckNo);
        TextView requestMailNoLabel = (TextView) findViewById(R.id.requestMailNoLabel);

        // Set click listeners for mail checkboxes
        EnableOptionClickListener enableOptionClickListener = new EnableOptionClickListener(this, requestMailCheck, requestMailCheckNo);
        requestMailCheck.setOnClickListener(enableOptionClickListener);
        requestMailLabel.setOnClickListener(enableOptionClickListener);
        DisableOptionClickListener disableOptionClickListener = new DisableOptionClickListener(this, requestMailCheck, requestMailCheckNo);
        requestMailCheckNo.setOnClickListener(disableOptionClickListener);
        requestMailNoLabel.setOnClickListener(disableOptionClickListener);

        // Set click listeners for buttons and layout
        this.nextButton.setOnClickListener(new PasswordChangeSubmitListener(this));
        // hideKeyboardListener is a field initializer, so it already exists when this runs even
        // though it is declared at the end of the class.
        this.registrationLayout.setOnClickListener(this.hideKeyboardListener);

        // Set window soft input mode
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Handles the screen pause event.
     */
    @Override
    public void onScreenPause() {
        this.screenTracker.pauseLifecycle();
    }

    /**
     * Handles the screen resume event.
     */
    @Override
    public void onScreenResume() {
        this.screenTracker.trackState(this, "FirstRegisterScreen");
    }

    /**
     * Handles the back button press event.
     */
    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so the back key never closes the screen directly.
        new AppliFinishDialog(this, 2).show();
    }

    /**
     * Sets the checkbox image for the given ImageView based on the checked state.
     *
     * @param activity The Activity.
     * @param imageView The ImageView.
     * @param checked The checked state.
     */
    public static void setCheckboxImage(FirstRegisterPrActivity activity, ImageView imageView, boolean checked) {
        // checkbox03 shows the checked state and checkbox04 the unchecked one; the bitmap is
        // decoded from resources on every call.
        imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                checked ? R.drawable.checkbox03 : R.drawable.checkbox04));
    }

    /**
     * Re-enables the next button and shows an error dialog with the given resource ID and arguments.
     *
     * @param activity The Activity.
     * @param resId The resource ID.
     * @param objects The arguments.
     */
    public static void showErrorDialog(FirstRegisterPrActivity activity, int resId, Object[] objects) {
        MessageDialog messageDialog = new MessageDialog(activity);
        // Enabled before the dialog appears, so the user can submit again after closing it.
        activity.nextButton.setEnabled(true);
        messageDialog.showFormattedMessage(resId, true, objects);
    }

    public View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks both fields up by id and hides the keyboard for each one's window.
            EditText passwordText = (EditText) findViewById(R.id.passwordText);
            EditText mailText = (EditText) findViewById(R.id.mailText);
            InputMethodManager inputormMngr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null, in which case nothing is hidden.
            if (inputormMngr != null) {
                inputormMngr.hideSoftInputFromWindow(passwordText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
                inputormMngr.hideSoftInputFromWindow(mailText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }
        }
    };
}

/*
 * Runs a two-step PIN entry screen: the user types four digits, which are salted and SHA-256
 * hashed, then types them again to confirm. afterTextChanged drives the flow: it caps input at
 * four characters, redraws four indicator circles and hands the hash to PinVerifyTask. That task's
 * onPostExecute either stores the hash as firstPin and calls switchMode(false), or compares it
 * with firstPin and, on a match, writes it to USER_INFO. registerMode and firstPin are the shared
 * state, and switchMode resets the input between steps. The change-PIN flag from the launching
 * intent decides between finishing with a result and opening the completion screen.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.appbar.AppBarLayout;

import app.passbook.handler.PassbookIdRegistrar;
import app.net.task.KeyboardHelper;
import app.net.task.LifecycleTracker;
import app.net.task.PrefStore;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;
import jp.co.talvozo.android.passbook.component.DefaultDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;

/**
 * Description:アプリPIN設定画面 PIN登録／変更
 */
public class AppPassRegisterPrActivity extends ExtendedActivity implements TextWatcher {

	/**
	 * Indicator images filled in order as digits are typed; the circle at index i is filled once
	 * the input has at least i+1 characters.
	 */
	public ImageView circle1;
	public ImageView circle2;
	public ImageView circle3;
	public ImageView circle4;

	/**
	 * Read from the "key_pin_change_flg" extra; true shows the app bar with a back button, picks
	 * the GUIDE2 texts and finishes with a result instead of opening the completion screen.
	 */
	public boolean pinChangeFlag = false;

    public LifecycleTracker lifecycleTracker;
    /**
     * True once the current register or confirm state has been reported since the last pause; it
     * stops onScreenResume from reporting twice and lets switchMode report a mode change only
     * while the screen is tracked.
     */
    public boolean screenTracked = false;
    public Bitmap filledBitmap;
    public Bitmap emptyBitmap;
    /**
     * Holds the salted hash from the register step, not the raw digits; it is compared with the
     * confirmation hash, saved as AUTH_PATTERN and cleared whenever register mode is re-entered.
     */
    public String firstPin = "";
    /**
     * Last four-character input already sent for verification, so the same text does not start a
     * second task; switchMode resets it so the same digits can be entered in the next step.
     */
    public String lastInput = "";
    public KeyboardHelper keyboardHelper;
    public TextView guideText;
    public Button resetButton;
    public boolean registerMode;
    public AppBarLayout appBarLayout;
    public String appliId = null;
    public String uniqueId = null;

    // region onTextChanged
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    // endregion

    // region beforeTextChanged
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // endregion
    // region afterTextChanged
	@Override
	public void afterTextChanged(Editable s) {

    	EditText editText = (EditText)findViewById(R.id.pin_input_area);
    	String pin = s.toString();

    	// Setting the truncated text re-enters this listener with four characters, so the circles
    	// and verification run on that second pass; pasting "12345" ends in one pass with "1234".
    	if(pin.length() > 4) {
    		String firstFour = pin.substring(0, 4);
    		editText.setText(firstFour);
    		return;
    	}

    	ImageView[] circles = {this.circle1, this.circle2, this.circle3, this.circle4};
    	int pinLen = pin.length();
    	Bitmap filledBmp = this.filledBitmap;
    	Bitmap emptyBmp = this.emptyBitmap;
		for (int i = 0; i < circles.length; i++) {
			ImageView circle = circles[i];
			// With pinLen 2, circles 0 and 1 get the filled bitmap and circles 2 and 3 the empty
			// one.
			Bitmap bmp = pinLen >= i+1 ? filledBmp : emptyBmp;
			circle.setImageBitmap(bmp);
		}

    	// 4桁入力を検知してPIN検証へ
    	if (pin.length() == 4 && !this.lastInput.equals(pin)) {
    		this.lastInput = pin;
    		// The fixed prefix is joined to the digits before hashing, so every stored or compared
    		// value is the hash of prefix plus digits.
    		String hashedPin = HashUtil.hashString("e2a9c71d084bf35a6c19d0e7b842f5c3" + pin, "SHA-256");
    		new PinVerifyTask(hashedPin).execute();
    	}
    }
    // endregion

    // region setupScreen
    @Override
	public void setupScreen(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pin_pr);

        // preference file is opened according to its scope
        switch (PrefStore.PrefScope.APPLI_INFO.ordinal()) {
        case 0:
            PreferenceManager.getDefaultSharedPreferences(this);
            break;
        case 1:
            getSharedPreferences("appli_info", Context.MODE_PRIVATE);
            break;
        case 2:
            getSharedPreferences("help_info", Context.MODE_PRIVATE);
            break;
        case 3:
            getSharedPreferences("init_info", Context.MODE_PRIVATE);
            break;
        }

	    Intent deliveredIntent = getIntent();
	    this.pinChangeFlag = deliveredIntent.getBooleanExtra("key_pin_change_flg", false);
	    this.appliId = deliveredIntent.getStringExtra("APPLI_ID");
	    this.uniqueId = deliveredIntent.getStringExtra("UNIQUE_ID");

		this.appBarLayout = (AppBarLayout) findViewById(R.id.passwordAppbar);

	    if (!this.pinChangeFlag) {
	    	this.appBarLayout.setVisibility(View.GONE);
	    } else {
	    	ImageButton backButton = (ImageButton) findViewById(R.id.passwordBackButton);
	    	backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppPassRegisterPrActivity.this.onBackPressed();
				}
			});
	    }

        EditText editText = (EditText) findViewById(R.id.pin_input_area);
        editText.addTextChangedListener(this);
        editText.setMovementMethod(null);

        this.guideText = (TextView) findViewById(R.id.guide_text);
        this.resetButton = (Button) findViewById(R.id.reset_button);
        // Hidden here, and nothing in this class makes it visible again.
        this.resetButton.setVisibility(View.GONE);

        this.circle1 = (ImageView)findViewById(R.id.circle_1);
        this.circle2 = (ImageView)findViewById(R.id.circle_2);
        this.circle3 = (ImageView)findViewById(R.id.circle_3);
        this.circle4 = (ImageView)findViewById(R.id.circle_4);

        Resources resources = getResources();
        this.filledBitmap = BitmapFactory.decodeResource(resources, R.drawable.password01);
        this.emptyBitmap = BitmapFactory.decodeResource(resources, R.drawable.password02);

        this.keyboardHelper = new KeyboardHelper(this);
        this.lifecycleTracker = new LifecycleTracker();

        // registerMode is set before switchMode(true), so its mode-change tracking branch is
        // skipped at startup; screenTracked is still false as well, so onScreenResume makes the
        // first report.
        this.registerMode = true;
        switchMode(true);
    }
    // endregion

    //region onTouchEvent
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP: a finger lift that reaches the activity toggles the
        // soft keyboard, hiding it when keyboardHelper reports the input method active and showing
        // it for the PIN field otherwise.
        if (1 == event.getAction()) {
        	EditText editText = (EditText) findViewById(R.id.pin_input_area);
        	if (this.keyboardHelper.isImeServiceActive()) {
        		InputMethodManager imm = this.keyboardHelper.inputMethodManager;
        		IBinder windowToken = editText.getWindowToken();
        		imm.hideSoftInputFromWindow(windowToken, 0);
        	} else {
        		this.keyboardHelper.showKeyboard(editText);
        	}
            return true;
        } else {
        	return super.onTouchEvent(event);
        }
    }
    // endregion

    // region PinVerifyTask
    public class PinVerifyTask extends AsyncTask<Void, Void, Void> {

    	/**
    	 * The salted hash computed in afterTextChanged, not the typed digits.
    	 */
    	public String pin;

		public PinVerifyTask(String pin) {
			this.pin = pin;
		}

		@Override
		public Void doInBackground(Void... params) {
			// Thread.sleep takes milliseconds, so this waits 100 ms off the UI thread before
			// onPostExecute evaluates the entry on the UI thread.
			long delaySecs = 100;

            try {
				Thread.sleep(delaySecs);
			} catch (InterruptedException e) {
				new MessageDialog(AppPassRegisterPrActivity.this).showFormattedMessage(R.array.msg_903, true, getResources().getString(R.string.system_err));
			}
			return null;
		}

		@Override
		public void onPostExecute(Void res) {
	    	// Copied before the register branch overwrites the field, so the comparison uses the
	    	// hash saved in the earlier register step.
	    	String firstPin = AppPassRegisterPrActivity.this.firstPin;
	    	boolean regMode = AppPassRegisterPrActivity.this.registerMode;

	    	// 登録モード、確認モードそれぞれの処理を実施する
	    	// 登録モードＰＩＮを一時保存する
	    	if (regMode) {
	    		AppPassRegisterPrActivity.this.firstPin = this.pin;
	    		// switch to confirm mode
	        	AppPassRegisterPrActivity.this.switchMode(false);
	    	} else if (this.pin.equals(firstPin)) {
	    		// Confirmation matched: AUTH_FLG is set to "1" and AUTH_PATTERN to the hash in one
	    		// transaction; the UPDATE has no WHERE clause, so every USER_INFO row receives
	    		// them.
	    		DatabaseHelper dbHelper = null;
	    		SQLiteDatabase db = null;
	    		try {
	    			dbHelper = new DatabaseHelper(AppPassRegisterPrActivity.this);
	    			db = dbHelper.getReadableDatabase();
	    			db.beginTransaction();

	    			String auth = "1";
	    			String authPattern = AppPassRegisterPrActivity.this.firstPin;

	    			String sql = "UPDATE USER_INFO SET AUTH_FLG = ?, AUTH_PATTERN = ?";
	    			db.execSQL(sql, new String[]{auth, authPattern});
	    			db.setTransactionSuccessful();
	    		} catch (Exception e) {
	    			// On failure an error dialog is shown and the method returns, so the screen
	    			// neither finishes nor advances; the finally block still closes the database.
	    			new MessageDialog(AppPassRegisterPrActivity.this).showFormattedMessage(R.array.msg_903, true, getResources().getString(R.string.dataupdate));
	    			return;
	    		} finally {
					if (dbHelper != null) {
						dbHelper.closeDatabase(db);
					}
	    		}

	    		// PIN change: a confirmation toast from item 1 of msg_108, then RESULT_OK goes
	    		// back to the caller.
	    		if (AppPassRegisterPrActivity.this.pinChangeFlag) {
					Toast.makeText(AppPassRegisterPrActivity.this, AppPassRegisterPrActivity.this.getResources().getStringArray(R.array.msg_108)[1], Toast.LENGTH_SHORT).show();
					AppPassRegisterPrActivity.this.setResult(RESULT_OK);
					AppPassRegisterPrActivity.this.finish();
				} else {
					// First registration: an SDK request is issued and the completion screen is
					// started with request code 200, which onActivityResult waits for before this
					// screen finishes.
					MarketingCloudSdk.requestSdk(new PassbookIdRegistrar(AppPassRegisterPrActivity.this));
					Intent successIntent = new Intent(AppPassRegisterPrActivity.this, RegisterCompleteActivity.class);
					AppPassRegisterPrActivity.this.startActivityForResult(successIntent, 200);
				}

	    	} else {
	    		// Mismatch: the msg_031 dialog is shown and the flow restarts in register mode,
	    		// which clears firstPin, so both entries must be typed again.
	    		new ResultDialog(AppPassRegisterPrActivity.this, R.array.msg_031).show();
	    		AppPassRegisterPrActivity.this.switchMode(true);
	        }
        }
    }
    // endregion

    // region onScreenPause
    @Override
    public void onScreenPause() {
        this.lifecycleTracker.pauseLifecycle();
        this.screenTracked = false;
        // Pause hides the soft keyboard; onScreenResume forces it visible again and re-focuses the
        // PIN field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    // endregion

    // region onScreenResume
    @Override
    public void onScreenResume() {
        // Reports the screen matching the current mode once per resume, since onScreenPause resets
        // screenTracked.
        if (!this.screenTracked) {
        	if (this.registerMode) {
        		this.lifecycleTracker.trackState(this, "Passcode-registerScreen");
        	} else {
        		this.lifecycleTracker.trackState(this, "Passcode-confirmScreen");
        	}
            this.screenTracked = true;
        }
        EditText editText = (EditText) findViewById(R.id.pin_input_area);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    // endregion

    // region switchMode
    public final void switchMode(boolean isRegister) {
    	// Clearing the text fires afterTextChanged with an empty string, which empties all four
    	// circles.
    	EditText editText = (EditText) findViewById(R.id.pin_input_area);
    	editText.setText("");
    	this.lastInput = "";

    	if (isRegister) {
    		// Reported only on a real mode change, found by comparing with registerMode before it
    		// is updated below, and only while tracked; otherwise onScreenResume reports the new
    		// state.
    		if (!this.registerMode && this.screenTracked) {
        		this.lifecycleTracker.pauseLifecycle();
        		this.lifecycleTracker.trackState(this, "Passcode-registerScreen");
    		}
    		TextView guideText = this.guideText;
    		int resId = this.pinChangeFlag ? R.string.APPLI_PASSWORD_EDIT_REGISTER_GUIDE2 : R.string.APPLI_PASSWORD_EDIT_REGISTER_GUIDE1;
    		guideText.setText(resId);
    		firstPin = "";
    	} else {
    		if (this.registerMode && this.screenTracked) {
        		this.lifecycleTracker.pauseLifecycle();
        		this.lifecycleTracker.trackState(this, "Passcode-confirmScreen");
    		}
    		TextView guideText = this.guideText;
    		int resId = this.pinChangeFlag ? R.string.APPLI_PASSWORD_EDIT_CONFIRM_GUIDE2 : R.string.APPLI_PASSWORD_EDIT_CONFIRM_GUIDE1;
    		guideText.setText(resId);
    	}

        // Updated after both branches so the checks above still see the previous mode.
        this.registerMode = isRegister;
        if (!this.keyboardHelper.isImeServiceActive()) {
            this.keyboardHelper.showKeyboard(editText);
        }
    }

    // endregion

    // region ResultDialog
    public class ResultDialog extends DefaultDialog {

		/**
		 * Builds a non-cancellable dialog from a string array whose item 0 is the title and item 1
		 * the message; its one button only dismisses it, and show() does not block, so the caller
		 * goes on at once.
		 */
		public ResultDialog(Context context, int resArray) {
			super(context);
			Resources resources = context.getResources();
			String title = resources.getStringArray(resArray)[0];
			builder.setTitle(title);
			String message = context.getResources().getStringArray(resArray)[1];
			builder.setMessage(message);
			builder.setCancelable(false);
			String label = context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface p1, int p2) {
					ResultDialog.this.dialog.dismiss();
				}
			};
			builder.setPositiveButton(label, listener);
		}

    }
    // endregion

    // region onActivityResult
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the completion screen, started with code 200, ends this screen
		// with RESULT_OK; any other result leaves it open.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	// endregion

	// region onBackPressed
	@Override
	public void onBackPressed() {
		// Without the change flag, back in either mode opens AppliFinishDialog; with it, back in
		// confirm mode returns to register mode, and back in register mode cancels and finishes.
		if (!this.registerMode) {
			if (!this.pinChangeFlag) {
				new AppliFinishDialog(this, 2).show();
			} else {
				this.switchMode(true);
			}
		} else {
			if (!this.pinChangeFlag) {
				new AppliFinishDialog(this, 2).show();
			} else {
				this.setResult(RESULT_CANCELED);
				this.finish();
			}
		}
	}
	// endregion

}

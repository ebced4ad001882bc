/*
 * Runs the passcode lock screen. It either unlocks the app and logs in, or, when opened with the
 * change-mode extra, confirms the current passcode and returns RESULT_OK. onCreate loads the
 * stored passcode hash, the retry count and the lock flag, and decides whether fingerprint auth is
 * offered. Each edit of the hidden input field reaches afterTextChanged, which redraws four
 * progress circles. At four digits it hashes the entry and starts PinCheckTask, which calls
 * verifyPin on the main thread. verifyPin either counts a failure and may lock the app, or resets
 * the counters and posts a signed LOGIN request whose listener chains account loading, detail
 * updating and navigation.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.common.CommonUtil;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import com.google.android.material.appbar.AppBarLayout;

import app.screen.FingerprintDialogFragment;
import app.net.task.AccountLoader;
import app.net.task.DetailUpdateManager;
import app.net.task.KeyboardHelper;
import app.net.task.LifecycleTracker;
import app.net.task.PostRequestTask;
import app.net.task.PrefStore;
import app.net.task.RequestUtil;
import app.net.task.ResponseListener;
import app.passbook.handler.AppPassAuthFraudListener;

import java.io.InterruptedIOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorsabex.fraud.sdk.FraudAlertSDK;
import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;
import jp.co.talvozo.android.passbook.component.AppliLockedDialog;
import jp.co.talvozo.android.passbook.component.DefaultDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.OtpTroubleDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;

/**
 * Implements TextWatcher to react to every edit of the passcode field. The FingerprintListener
 * callbacks onAuthResult, onCancel and onRetry come from the dialog shown in onScreenResume.
 */
public class AppPassAuthenticationPrActivity extends ExtendedActivity
        implements TextWatcher, FingerprintDialogFragment.FingerprintListener {

    // 登録済みパスコード
    public String storedPin = "";

    // 認証リトライ回数
    public int retryCount;
    // アプリロック状態
    public boolean appliLocked;
    // アプリ内共有設定クラス
    public PrefStore preferenceStore;

    // 指紋認証が有効か否か
    public boolean fingerprintEnabled;
    // 指紋認証ダイアログが表示済か否か
    public boolean fingerprintDialogShown;

    // パスコード変更モード
    public boolean pinChangeMode = false;
    // 画面トラッキング
    public LifecycleTracker screenTracker;

    // パスコード入力状態を示す円形イメージ
    public ImageView pinCircle1;
    /**
     * The four circles show how many digits have been typed; afterTextChanged fills the first n of
     * them for an entry of length n.
     */
    public ImageView pinCircle2;
    public ImageView pinCircle3;
    public ImageView pinCircle4;
    /**
     * Both bitmaps are decoded once in onCreate and shared by all four circles, so redrawing only
     * swaps references.
     */
    public Bitmap filledCircleBitmap;
    public Bitmap emptyCircleBitmap;

    // キーボード表示切替
    public KeyboardHelper keyboardHelper;

    // 詐欺アラートSDKの利用可否
    public boolean fraudAlertEnabled;

    // 前回入力されたパスコード
    public String lastEnteredPin = "";

    /**
     * Setup order matters: views and listeners first, then the database read, and only after a
     * successful read the fingerprint decision and the keyboard helper, because a failed read
     * returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //レイアウト設定
        setContentView(R.layout.activity_pin_pr);

        // preferenceStore.prefs holds auth_retry_num, Ib_first_register_state and otp_use_key for
        // the rest of this activity.
        preferenceStore = new PrefStore(this, PrefStore.PrefScope.APPLI_INFO);

        // パスコード変更モードか否かを取得する
        pinChangeMode = getIntent().getBooleanExtra("key_pin_change_flg", false);

        // ガイダンスとアプリバーの取得
        TextView passcodeGuide = (TextView) findViewById(R.id.guide_text);
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.passwordAppbar);
        passcodeGuide.setText(
                getResources().getString(R.string.APPLI_PASSWORD_EDIT_REGISTER_GUIDE2));

        // 入力エリアリスナーの設定
        EditText input = (EditText) findViewById(R.id.pin_input_area);
        // Registering this activity as the watcher routes every keystroke through
        // afterTextChanged, including the changes the activity makes itself with setText.
        input.addTextChangedListener(this);

        input.setMovementMethod(null);

        // リセットボタンの設定
        Button resetButton = (Button) findViewById(R.id.reset_button);

        // Change mode hides the reset button, shows the confirmation guide and wires the app bar
        // back button. Unlock mode instead hides the guide and app bar, adds a logo, offers a
        // reset and may start the fraud SDK.
        if (pinChangeMode) {
            resetButton.setVisibility(View.GONE);
            // パスコード入力画面のガイダンス
            passcodeGuide.setText(
                    getResources().getString(R.string.APPLI_PASSWORD_INPUT_CONFIRM_GUIDE));

            // 戻る処理を追加
            ImageButton backButton = (ImageButton) findViewById(R.id.passwordBackButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            passcodeGuide.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            // ロゴ画像を展開
            ImageView topLogo = new ImageView(this);
            topLogo.setImageBitmap(
                    BitmapFactory.decodeResource(
                            getResources(), R.drawable.logo_app_magenda));
            LinearLayout logoLayout = (LinearLayout) findViewById(R.id.passwordGuideLayout);
            logoLayout.addView(topLogo);

            // リセットボタンの表示設定
            resetButton.setText(
                    R.string.APPLI_PASSWORD_INPUT_RESET_BUTTON_LABEL);
            resetButton.setPadding(
                    resetButton.getPaddingLeft(),
                    resetButton.getPaddingTop(),
                    0,
                    resetButton.getPaddingBottom());
            // Reset abandons passcode entry: it opens the login ID/password registration screen
            // and finishes this one, so back navigation does not return here.
            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // ログインID/ログインパスワード再登録画面へ遷移する
                    Intent intent = new Intent(
                            AppPassAuthenticationPrActivity.this,
                            IDPWRegisterPrActivity.class);
                    startActivity(intent);

                    finish();
                }
            });

            // 詐欺アラートSDKの有効化
            this.fraudAlertEnabled = this.application.fraudAlertReady;
            // The fraud SDK is started only in unlock mode and only when the application reports
            // it ready. The same flag later decides whether the login request carries a real
            // session id or an empty string.
            if (this.fraudAlertEnabled) {
                FraudAlertSDK.sendData(false, new AppPassAuthFraudListener(this));
            }
        }

        // 円形イメージ画像の設定
        pinCircle1 = (ImageView) findViewById(R.id.circle_1);
        pinCircle2 = (ImageView) findViewById(R.id.circle_2);
        pinCircle3 = (ImageView) findViewById(R.id.circle_3);
        pinCircle4 = (ImageView) findViewById(R.id.circle_4);
        filledCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.password01);
        emptyCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.password02);

        // screenTracker exists only in change mode, and every use of it is guarded by the same
        // flag. It is made before the database read, whose failure returns early.
        if (pinChangeMode) {
            screenTracker = new LifecycleTracker();
        }

        // アプリロックフラグ、パスコード、リトライ回数を取得する
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        SQLiteCursor cursor;
        // The read uses only the first row of USER_INFO. If the table is empty, no keys are put,
        // so storedPin ends up null and every entry will compare unequal in verifyPin.
        try {
            // データ参照用DB接続の取得
            dbHelper = new DatabaseHelper(this);
            db = dbHelper.getReadableDatabase();
            HashMap<String, String> hmUserInfo =
                    new HashMap<String, String>();

            // 認証情報の取得
            cursor = (SQLiteCursor)db.rawQuery(
                    "SELECT AUTH_FLG, AUTH_PATTERN FROM USER_INFO", null);

            if (cursor.moveToFirst()) {
                hmUserInfo.put("AUTH_FLG", cursor.getString(0));
                hmUserInfo.put("AUTH_PATTERN", cursor.getString(1));
            }

            cursor.close();

            // パスコードの取得
            storedPin = hmUserInfo.get("AUTH_PATTERN");

            // リトライ回数の取得
            String authStr = preferenceStore.prefs.getString("auth_retry_num", "");
            // A missing or blank retry count counts as 0. A non-numeric value makes parseInt
            // throw, which lands in the catch below and shows the error dialog.
            if(CommonUtil.isBlank(authStr)) {
                authStr = "0";
            }
            retryCount = Integer.parseInt(authStr);

            // アプリロックフラグの取得
            cursor = (SQLiteCursor)db.rawQuery(
                    "SELECT APPLI_LOCK FROM USER_INFO", null);

            if (cursor.moveToFirst()) {
                // Only the exact string "1" locks the app. Any other value, a null, or a missing
                // row leaves appliLocked at its default false.
                appliLocked = "1".equals(cursor.getString(0));
            }

            cursor.close();

        } catch (Exception e) {
            // The return skips the fingerprint and keyboard setup that follows. The finally block
            // still closes the database before returning.
            new MessageDialog(this).showFormattedMessage(R.array.msg_903, true,
                    getResources().getString(R.string.dataupdate));
            return;
        } finally {
            // データ参照用DB接続の解放
            if (dbHelper != null) {
                dbHelper.closeDatabase(db);
            }
        }

        // アプリ内共有設定の取得
        String flag = getSharedPreferences("appli_info", Context.MODE_PRIVATE)
                .getString("finger_print_use_flg", "");
        // An unset preference means fingerprint use is allowed. Otherwise Boolean.valueOf accepts
        // only "true" in any letter case, so "false", "1" or "yes" all disable it.
        boolean useFingerPrintSetting = flag.equals("") ? true : Boolean.valueOf(flag);

        // デバイスのフィンガープリント機能を確認
        boolean upperThanMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // The SDK check comes first and short-circuits, so FingerprintManagerCompat is queried
        // only on API 23 and above.
        boolean fingerPrintHardwareDetected =
                upperThanMarshmallow && FingerprintManagerCompat.from(this).isHardwareDetected();
        // The device qualifies only with fingerprint hardware and at least one enrolled
        // fingerprint.
        boolean deviceSupportsFingerPrint =
                fingerPrintHardwareDetected
                        && upperThanMarshmallow
                        && FingerprintManagerCompat.from(this).hasEnrolledFingerprints();

        // アプリ内共有設定とデバイス機能、アプリロックフラグでフラグを設定
        fingerprintEnabled = deviceSupportsFingerPrint && useFingerPrintSetting && !appliLocked;

        // キーボード管理クラス設定する
        keyboardHelper = new KeyboardHelper(this);

        // Starting with an empty last entry lets the first complete four-digit entry always
        // trigger a check.
        lastEnteredPin = "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event toggles the soft keyboard, and it is consumed here. Each tap
        // therefore opens a closed keyboard or closes an open one.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            EditText input = (EditText) findViewById(R.id.pin_input_area);
            if (keyboardHelper.isImeServiceActive()) {
                // キーボードを閉じる
                keyboardHelper.inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            } else {
                // キーボードを開く
                keyboardHelper.showKeyboard(input);
            }

            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Keeps the field at four characters and triggers the check exactly once per distinct complete
     * entry.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String pin = s.toString();

        // A fifth character is cut off by setText, which re-enters this method with four
        // characters. For example, typing "12345" becomes "1234", and if "1234" was already
        // checked, lastEnteredPin stops a second check.
        if (pin.length() > 4) {
            EditText input = (EditText) findViewById(R.id.pin_input_area);
            input.setText(pin.substring(0, 4));
        } else {
            int pinLength = pin.length();

            // 円形イメージ画像の設定
            pinCircle1.setImageBitmap(pinLength >= 1 ? filledCircleBitmap : emptyCircleBitmap);
            pinCircle2.setImageBitmap(pinLength >= 2 ? filledCircleBitmap : emptyCircleBitmap);
            pinCircle3.setImageBitmap(pinLength >= 3 ? filledCircleBitmap : emptyCircleBitmap);
            pinCircle4.setImageBitmap(pinLength >= 4 ? filledCircleBitmap : emptyCircleBitmap);

            // lastEnteredPin also guards the gap between starting PinCheckTask and verifyPin
            // clearing the field, so repeated edits to the same four digits start no second task.
            if (pin.length() == 4 && !lastEnteredPin.equals(pin)) {
                lastEnteredPin = pin;
                // While locked, no hash is computed and no check runs; the lock dialog is shown
                // instead.
                if (appliLocked) {
                    new AppliLockedDialog(this, R.array.msg_033).show();

                } else {
                    // The entry is hashed with SHA-256 after a fixed prefix is prepended, so the
                    // comparison in verifyPin is between this hash and the stored AUTH_PATTERN,
                    // never between plain digits.
                    pin = HashUtil.hashString(
                            "e2a9c71d084bf35a6c19d0e7b842f5c3"
                                    + pin, "SHA-256");

                    // The check runs only after PinCheckTask's background delay, on the main
                    // thread, so the fourth filled circle set above is drawn before it.
                    new PinCheckTask(pin).execute();
                }
            }
        }
    }

    /**
     * パスコードチェック
     *
     * @param pin パスコード
     */
    public final void verifyPin(String pin) {
        // Equality with storedPin is the only success test. A null storedPin never matches, and
        // fingerprint success reaches this point with storedPin itself.
        if (pin.equals(storedPin)) {
            SQLiteCursor cursor;

            // リトライ回数とアプリロックフラグを初期化する
            DatabaseHelper dbHelper = null;
            SQLiteDatabase db = null;
            boolean isSuccess = true;

            try {
                dbHelper = new DatabaseHelper(this);
                db = dbHelper.getReadableDatabase();
                // The preference write below commits on its own, outside the database transaction,
                // and it happens before the UPDATE. The in-memory counters are also reset before
                // either write.
                db.beginTransaction();

                // リトライ回数を0にする
                retryCount = 0;

                // アプリロックフラグをOFFにする
                appliLocked = false;

                SharedPreferences.Editor editor = preferenceStore.prefs.edit();
                editor.putString("auth_retry_num", "0");
                editor.commit();
                db.execSQL("UPDATE USER_INFO SET APPLI_LOCK = ?", new String[] {
                    "0"
                });

                db.setTransactionSuccessful();

            } catch (Exception e) {
                isSuccess = false;

                new MessageDialog(this).showFormattedMessage(R.array.msg_903,
                        true,
                        getResources()
                                .getString(R.string.dataupdate));

            } finally {
                if (dbHelper != null) {
                    dbHelper.closeDatabase(db);
                }
            }

            // On a failed reset the method returns before the field is cleared at the end, so the
            // entered digits stay on screen behind the error dialog.
            if (!isSuccess) {
                return;
            }

            // Change mode ends here with RESULT_OK for the caller. No login request is made, and
            // the input field is not cleared.
            if(pinChangeMode) {
                setResult(RESULT_OK);
                finish();

                return;
            }

            // 口座情報を取得する
            // ログイン処理で、送信する値を初期化
            HashMap<String, String> hmLoginInfo = new HashMap<String, String>();
            DatabaseHelper helper = null;
            SQLiteDatabase database = null;
            try {
                helper = new DatabaseHelper(this);
                database = helper.getReadableDatabase();

                // 口座情報を格納する
                HashMap<String, String> hmUpdInfo = new HashMap<String, String>();

                // Only the account row with ACCOUNT_ID "1" is read. With no such row, the branch
                // and account values put into hmLoginInfo are null.
                cursor = (SQLiteCursor) database
                        .rawQuery("SELECT NORMAL_BRANCH_NAME, NORMAL_ACCOUNT_NO, SURFACE_ID FROM ACCOUNT_INFO WHERE ACCOUNT_ID = ? ",
                                new String[] {
                                        "1"
                                });

                if (cursor.moveToFirst()) {
                    hmUpdInfo.put("NORMAL_BRANCH_NAME", cursor.getString(0));
                    hmUpdInfo.put("NORMAL_ACCOUNT_NO", cursor.getString(1));
                    hmUpdInfo.put("SURFACE_ID", cursor.getString(2));
                }

                cursor.close();

                // 設定範囲に応じた共有設定を取得する
                SharedPreferences pref;
                // The branch taken depends only on the position of APPLI_INFO within
                // PrefStore.PrefScope. The default branch leaves pref null, and the getString call
                // would then throw into the catch below.
                switch (PrefStore.PrefScope.APPLI_INFO.ordinal()) {
                    case 0:
                        pref = PreferenceManager.getDefaultSharedPreferences(this);
                        break;
                    case 1:
                        pref = getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                        break;
                    case 2:
                        pref = getSharedPreferences("help_info", Context.MODE_PRIVATE);
                        break;
                    case 3:
                        pref = getSharedPreferences("init_info", Context.MODE_PRIVATE);
                        break;
                    default:
                        pref = null;
                        break;
                }
                String appliId = pref.getString("appli_id", "");
                String normalBranch = hmUpdInfo
                        .get("NORMAL_BRANCH_NAME");
                String normalAccount = hmUpdInfo
                        .get("NORMAL_ACCOUNT_NO");

                hmLoginInfo.put("APPLI_ID", appliId);
                hmLoginInfo.put("NORMAL_BRANCH", normalBranch);
                hmLoginInfo.put("NORMAL_ACCOUNT_NUMBER",
                        normalAccount);

            } catch (Exception e) {
                new MessageDialog(this).showFormattedMessage(R.array.msg_903, true,
                        getResources().getString(R.string.dataupdate));
                return;
            } finally {
                // データ参照用DB接続の解放
                if (helper != null) {
                    helper.closeDatabase(database);
                }
            }

            // The session id is fetched from the fraud SDK only when it was started in onCreate;
            // otherwise an empty string is sent.
            hmLoginInfo.put("FRAUD_ALERT_SESSION_ID",
                    this.fraudAlertEnabled ? FraudAlertSDK.getSessionId() : "");

            // ポスト用ステータスリスナ
            ResponseListener statusListener = new ResponseListener() {
                @Override
                public void onSuccess(final Map<String, Object> resultMap) {

                    // ログインレスポンスからセッション鍵を取得し、復号化する

                    String sessionKey = (String) resultMap
                            .get("KEY");
                    // The KEY value from the login response is decrypted with
                    // application.encryptionKey. The result is kept in application.sessionKey for later
                    // requests.
                    sessionKey = HashUtil.decryptAes(sessionKey,
                            "5b7e02d9a4c61f83b0e9d27c4a15f6e8", application.encryptionKey);

                    // セッション鍵を保持
                    application.sessionKey = sessionKey;


                    // Analyticsのセットアップ
                    MarketingCloudSdk.requestSdk(
                            new MarketingCloudSdk.WhenReadyListener() {
                                @Override
                                public void ready(MarketingCloudSdk analytics) {
                                    // This block runs whenever the analytics SDK becomes ready,
                                    // which may be after the account loading below has already
                                    // started.
                                    RegistrationManager.Editor session = analytics.getRegistrationManager().edit();

                                    // The analytics unique ID is set only when UNIQUE_ID is
                                    // present, non-null and not rejected by CommonUtil.isBlank.
                                    if (resultMap.containsKey("UNIQUE_ID")) {
                                        Object uniqueId = resultMap.get("UNIQUE_ID");
                                        if (uniqueId != null && !CommonUtil.isBlank(uniqueId.toString())) {
                                            session.setContactKey(
                                                    (String) resultMap.get
                                                            ("UNIQUE_ID"));
                                        }
                                    }

                                    // PASSBOOK_ID is read from the appli_info preferences and
                                    // defaults to an empty string if appli_id is missing.
                                    session.setAttribute(
                                            "PASSBOOK_ID",
                                            getSharedPreferences("appli_info",
                                                    MODE_PRIVATE)
                                                    .getString("appli_id", ""));

                                    session.commit();
                                }
                            }
                    );

                    // Only "1" records the first-registration state as "true". Any other value,
                    // including a missing flag, records "false".
                    String ibRegist = (String) resultMap
                            .get("IB_REGIST_FLG");

                    SharedPreferences.Editor editor = preferenceStore.prefs.edit();
                    if ("1".equals(ibRegist)) {
                        editor.putString("Ib_first_register_state", "true");
                    } else {
                        editor.putString("Ib_first_register_state", "false");
                    }
                    editor.commit();

                    // Account loading is the next step, and its callback starts the detail update.
                    // Navigation happens only inside the detail update's callback.
                    AccountLoader loader = new AccountLoader(AppPassAuthenticationPrActivity.this);

                    loader.callback = new AccountLoader.StatusCallback() {
                        @Override
                        public void onResult(int result) {
                            // On first launch, any result other than RESULT_LOADED stops here. On later
                            // launches, the detail update runs whatever the result.
                            if (AccountLoader.RESULT_LOADED != result
                                    && application.firstLaunch) {
                                return;
                            }

                            DetailUpdateManager detailUpdate =
                                    new DetailUpdateManager(
                                        AppPassAuthenticationPrActivity.this, IDPWRegisterPrActivity.SIGN_KEY);

                            detailUpdate.callback = new DetailUpdateManager.ResultCallback() {
                                @Override
                                public void onResult(int resultCode) {
                                    // A result code of 0 counts as success. On first launch any
                                    // other code stops the flow with no navigation, while later
                                    // launches navigate regardless.
                                    if (resultCode != 0
                                            && application.firstLaunch) {
                                        return;
                                    }

                                    // A viewId of "otp" sends the user to an OTP screen
                                    // instead of the top screen.
                                    if ("otp".equals(application.viewId)) {
                                        openOtpScreen();
                                    } else {
                                        // トップ画面へ遷移する
                                        Intent intent = new Intent(
                                                AppPassAuthenticationPrActivity.this,
                                                TopPrActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };

                            detailUpdate.startDetailUpdate();
                        }
                    };

                    loader.fetchAccount();
                }

                @Override
                public void onError(String httpCode, String resultMessage) {
                    // エラーコードが4の場合
                    if ("4".equals(httpCode)) {
                        new ResetPromptDialog(
                                AppPassAuthenticationPrActivity.this,
                                new MessageDialog.MessageHandler() {
                                    @Override
                                    public void onDismiss() {
                                        // Activityを終了する
                                        finish();
                                    }
                                }
                        ).showFormattedMessage(R.array.msg_905, resultMessage);
                        return;
                    }

                    // エラーコードが6の場合
                    if ("6".equals(httpCode)) {
                        // OTP利用キーがない場合
                        if (preferenceStore.prefs.getString("otp_use_key", "").isEmpty()) {
                            MessageDialog dialog = new MessageDialog(AppPassAuthenticationPrActivity.this);
                            dialog.builder.setCancelable(false);
                            dialog.showFormattedMessage(R.array.msg_049, true);
                        } else {
                            // OTP利用キーがある場合
                            new OtpTroubleDialog(AppPassAuthenticationPrActivity.this)
                                    .show();
                        }
                        return;
                    }

                    // エラーコードが7の場合
                    if ("7".equals(httpCode)) {
                        MessageDialog dialog = new MessageDialog(AppPassAuthenticationPrActivity.this);
                        dialog.builder.setCancelable(false);
                        dialog.showFormattedMessage(R.array.msg_050, true);
                        return;
                    }

                    new MessageDialog(AppPassAuthenticationPrActivity.this)
                            .showFormattedMessage(R.array.msg_905, true, resultMessage);
                }

                @Override
                public void onFailure(Throwable failureCode) {
                    MessageDialog msg = new MessageDialog(AppPassAuthenticationPrActivity.this);

                    // InterruptedIOException includes socket timeouts, so timeouts get their own
                    // message. Every other throwable shows the relay system error text.
                    if (failureCode instanceof InterruptedIOException) {

                        // タイムアウトの場合
                        msg.showFormattedMessage(R.array.msg_901, true);

                    } else {

                        String err = getResources().getString(
                                R.string.relay_system_err);
                        msg.showFormattedMessage(R.array.msg_904, true, err);

                    }
                }

                @Override
                public void onMessage(String resultMessage) {
                    String err = getResources().getString(
                            R.string.relay_response_err);

                    new MessageDialog(AppPassAuthenticationPrActivity.this)
                            .showFormattedMessage(R.array.msg_904, true, err);
                }

                @Override
                public void onHttpError(int statusCode) {
                    // The HTTP status is appended in parentheses, for example a 503 produces the
                    // error text followed by "(503)".
                    String err = getResources().getString(
                            R.string.http_status_err) + "(" + statusCode + ")";

                    new MessageDialog(AppPassAuthenticationPrActivity.this)
                            .showFormattedMessage(R.array.msg_904, true, err);
                }
            };

            // 各パラメータリストの作成
            List<Map<String, String>> params = new ArrayList<Map<String, String>>();

            // ログインヘッダー
            Map<String, String> trnType = new HashMap<String, String>();
            trnType.put("TRNTYPE", "LOGIN");
            params.add(trnType);

            Map<String, String> random = new HashMap<String, String>();
            // RANDOM and HASH are sent with empty values.
            random.put("RANDOM", "");
            random.put("HASH", "");
            params.add(random);

            // 口座情報
            Map<String, String> appliIdParam = new HashMap<String, String>();
            appliIdParam.put("APPLI_ID", hmLoginInfo.get("APPLI_ID"));
            params.add(appliIdParam);

            Map<String, String> branchParam = new HashMap<String, String>();
            branchParam.put("NORMAL_BRANCH", hmLoginInfo.get("NORMAL_BRANCH"));
            params.add(branchParam);

            Map<String, String> accountParam = new HashMap<String, String>();
            accountParam.put("NORMAL_ACCOUNT_NUMBER", hmLoginInfo.get("NORMAL_ACCOUNT_NUMBER"));
            params.add(accountParam);

            Map<String, String> sessionParam = new HashMap<String, String>();
            sessionParam.put("FRAUD_ALERT_SESSION_ID", hmLoginInfo.get("FRAUD_ALERT_SESSION_ID"));
            params.add(sessionParam);

            // POST要求
            PostRequestTask postRequestTask = new PostRequestTask(
                    this,
                    statusListener,
                    ExtendedApplication.instance.serviceUri,
                    RequestUtil.signParams(
                            IDPWRegisterPrActivity.SIGN_KEY, params));

            postRequestTask.execute();
        } else {
            // The failure dialog is shown before the counter is updated. The dialog therefore
            // still appears even if saving the count fails afterwards.
            new InfoDialog(this, R.array.msg_032).show();
            retryCount++;

            DatabaseHelper dbHelper = null;
            SQLiteDatabase db = null;

            try {
                dbHelper = new DatabaseHelper(this);
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();

                // リトライ回数を保存する
                String retryNumber = Integer.toString(retryCount);
                SharedPreferences.Editor editor = preferenceStore.prefs.edit();
                editor.putString("auth_retry_num", retryNumber);
                editor.commit();

                // リトライ回数が5を超えるか
                if (retryCount > 5) {

                    // アプリロックフラグをON
                    appliLocked = true;

                    db.execSQL("UPDATE USER_INFO SET APPLI_LOCK = ?", new String[] {
                        "1"
                    });

                    // リトライ回数の初期化
                    retryCount = 0;

                    SharedPreferences.Editor resetEditor = preferenceStore.prefs.edit();
                    resetEditor.putString("auth_retry_num", "0");
                    resetEditor.commit();
                }

                db.setTransactionSuccessful();

            } catch (Exception e) {

                new MessageDialog(this).showFormattedMessage(R.array.msg_903, true,
                        getResources().getString(R.string.dataupdate));

            } finally {

                if (dbHelper != null) {

                    dbHelper.closeDatabase(db);
                }

            }
        }
        ((EditText) findViewById(R.id.pin_input_area)).setText("");
        // Clearing lastEnteredPin lets the same four digits be checked again on the next attempt.
        lastEnteredPin = "";
    }

    @Override
    public void onBackPressed() {
        // Change mode returns to the caller with a slide animation. Unlock mode offers to quit the
        // app instead, because there is no earlier screen to return to.
        if (pinChangeMode) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            /*アプリ終了ダイアログ*/
            new AppliFinishDialog(this, 2).show();
        }
    }

    @Override
    public void onScreenResume() {
        // screenTracker exists only in change mode, so the same flag guards its use here.
        if (pinChangeMode) {
            screenTracker.trackState(this, "Passcode-authenticationScreen");
        }

        // 指紋認証ダイアログを表示するか、入力欄にフォーカスしてキーボードを表示する
        if (fingerprintEnabled && !fingerprintDialogShown && !pinChangeMode) {
            FingerprintDialogFragment dialog = new FingerprintDialogFragment();
            // The dialog cannot be dismissed by back or outside touch, so it leaves only through
            // the listener callbacks.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(),
                    "fingerprint");
            fingerprintDialogShown = true;
        } else {
            ((EditText) findViewById(R.id.pin_input_area)).requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onScreenPause() {
        if (pinChangeMode) {
            screenTracker.pauseLifecycle();
        }

        // The keyboard is hidden on pause only when the fingerprint path is off; with fingerprint
        // enabled the soft-input mode is left unchanged.
        if (!fingerprintEnabled) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onAuthResult(boolean success,
                             FingerprintManagerCompat.AuthenticationResult result) {
        // 認証成功時は登録済みパスコードで認証し、失敗時はパスコード入力に戻る
        if (!success) {
            onCancel();
            return;
        }
        // Passing storedPin itself makes the equality in verifyPin succeed, so fingerprint success
        // runs the same counter reset and login path as a correct passcode.
        verifyPin(storedPin);
    }

    @Override
    public void onCancel() {
        // Fingerprint auth is switched off for the rest of this activity's life, so later resumes
        // go straight to passcode entry with the keyboard shown.
        fingerprintEnabled = false;
        fingerprintDialogShown = false;

        ((EditText) findViewById(R.id.pin_input_area)).requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onRetry() {
        // Retry does the same as cancel: fingerprint is switched off, and the user falls back to
        // typing the passcode.
        fingerprintEnabled = false;
        fingerprintDialogShown = false;

        ((EditText) findViewById(R.id.pin_input_area)).requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * OTP登録画面またはOTP発行画面に遷移
     */
    private void openOtpScreen() {
        // A missing OTP use key leads to OTP registration with a slide-up animation; a stored key
        // leads to OTP issuing with no transition animation. Both finish this screen.
        if ("".equals(getSharedPreferences("appli_info", Context.MODE_PRIVATE)
                              .getString("otp_use_key", ""))) {
            Intent intent;
            intent = new Intent(this, OtpRegisterActivity.class);
            startActivity(intent);

            this.finish();

            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
        } else {
            Intent intent;
            intent = new Intent(this, OtpIssueActivity.class);
            startActivity(intent);

            this.finish();

            overridePendingTransition(0, 0);
        }
    }

    /**
     * Delays the check by 100 ms off the main thread, then runs verifyPin on the main thread in
     * onPostExecute, which is where its database writes, dialogs and navigation happen.
     */
    public class PinCheckTask extends AsyncTask<Void, Void, Void> {
        public String pinHash;

        public PinCheckTask(String hash) {
            this.pinHash = hash;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(100);

            } catch (InterruptedException e) {
                new MessageDialog(AppPassAuthenticationPrActivity.this).showFormattedMessage(
                        R.array.msg_903, true,
                        getResources().getString(R.string.system_err));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // pinHash is already the salted SHA-256 hash built in afterTextChanged, so verifyPin
            // compares it directly with storedPin.
            AppPassAuthenticationPrActivity.this.verifyPin(pinHash);
        }
    }

    public class InfoDialog extends DefaultDialog {

        /**
         * The string array resource supplies the title at index 0 and the message at index 1. The
         * dialog cannot be cancelled and closes only through its OK button, which just dismisses
         * it. The caller must call show.
         */
        public InfoDialog(Context context, int resource) {
            super(context);

            String title = context.getResources().getStringArray(resource)[0];
            builder.setTitle(title);

            String message = context.getResources().getStringArray(resource)[1];
            builder.setMessage(message);

            builder.setCancelable(false);

            String okString = context.getResources().getString(
                    R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);
            DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InfoDialog.this.dialog.dismiss();
                }
            };

            builder.setPositiveButton(okString, listener);
        }
    }

    /**
     * Shows a formatted error whose OK button leads to login ID/password registration. It stores
     * the context and handler for use when the message is shown.
     */
    public class ResetPromptDialog extends DefaultDialog {

        public Context context;
        public MessageDialog.MessageHandler handler;

        public ResetPromptDialog(Context context, MessageDialog.MessageHandler handler) {
            super(context);
            this.context = context;
            this.handler = handler;
        }

        /**
         * The message template at index 1 is filled by MessageFormat with the server message as
         * argument {0}, so single quotes in the template act as MessageFormat quoting. Index 0 is
         * the title.
         */
        public void showFormattedMessage(int resId, String message) {
            // メッセージの取得
            String msg = MessageFormat.format(context
                    .getResources()
                    .getStringArray(resId)[1], message);

            // タイトルの設定
            String title = context
                    .getResources()
                    .getStringArray(resId)[0];
            builder.setTitle(title);

            // メッセージの設置
            builder.setMessage(msg);

            // ダイアログをキャンセル不可に設定
            builder.setCancelable(false);

            // OKボタンの設置
            String okString = context
                    .getResources()
                    .getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);

            DialogInterface.OnClickListener listener =
                    new DialogInterface.OnClickListener() {
                        // The order on OK is to open the registration screen first, then let the
                        // handler run (finish() in the caller), then dismiss this dialog. The
                        // handler may be null, in which case this activity stays open.
                        public void onClick(DialogInterface dialog, int which) {

                            // ログインID/ログインパスワード再登録画面へ遷移する
                            Intent intent = new Intent(
                                    AppPassAuthenticationPrActivity.this,
                                    IDPWRegisterPrActivity.class);
                            startActivity(intent);

                            if (handler != null) {
                                handler.onDismiss();
                            }

                            AppPassAuthenticationPrActivity.ResetPromptDialog.this.dialog.dismiss();
                        }
                    };
            builder.setPositiveButton(okString, listener);

            // Unlike InfoDialog, this class shows itself once the message is set, so callers do
            // not call show afterwards.
            super.show();
        }
    }
}

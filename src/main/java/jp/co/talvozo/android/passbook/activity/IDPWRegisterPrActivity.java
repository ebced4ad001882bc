/*
 * Registers the app on this device with a contract number and password. A click passes both fields
 * to submit, which turns the button off, starts the fraud SDK's device upload without waiting for
 * it, and then sends IDPWREGIST at once or first sends APPLIRELEASE for the app id stored by an
 * earlier registration. handleRegisterResult stores the session key, the account row and the new
 * app id, then opens the net-banking first registration (request 100) or the passcode screen
 * (request 200). handleActivityResult chains 100 into 200 and ends on the top screen. Only a
 * failure or a cancelled child screen turns the button back on.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.net.task.LifecycleTracker;
import app.net.task.PostRequestTask;
import app.net.task.PrefStore;
import app.net.task.RequestUtil;
import app.net.task.ResponseListener;
import app.passbook.handler.IdpwCompletionCallback;
import app.passbook.handler.IdpwFraudListener;
import app.passbook.handler.IdpwRetryCallback;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;
import jp.lorsabex.fraud.sdk.FraudAlertSDK;
import shared.helper.call.builder.PathBuilder;

/**
 * ログインID／ログインパスワード登録画面（初回登録・再登録）
 */
public class IDPWRegisterPrActivity extends ExtendedActivity {

    /** 中継サーバーの署名鍵 */
    public static final String SIGN_KEY = "e2dbb5c666bfcb777eec286cdd1ddc66";

    /** 状態管理用 */
    public LifecycleTracker tracker;
    /** 入力された契約番号とパスワード（CONTRACT_ID, PASSWORD） */
    public Map<String, String> credentials;
    /** 登録ボタン */
    public Button registerButton;
    /** 発行されたアプリID */
    public String appliId;
    /** 分析用の一意ID */
    public String uniqueId;

    /**
     * The fields are read at click time, so each press sends the current text under the keys
     * CONTRACT_ID and PASSWORD, which submitLogin copies into the request and handleRegisterResult
     * forwards.
     */
    @Override
    public void setupScreen(Bundle bundle) {
        setContentView(R.layout.activity_idpw_register);
        tracker = new LifecycleTracker();

        final EditText contractIdText = (EditText) findViewById(R.id.idpwContractIdText);
        final EditText passwordText = (EditText) findViewById(R.id.idpwPasswordText);
        registerButton = (Button) findViewById(R.id.idpwRegisterButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> input = new HashMap<String, String>();
                input.put("CONTRACT_ID", contractIdText.getText().toString());
                input.put("PASSWORD", passwordText.getText().toString());
                submit(input);
            }
        });
    }

    /**
     * 入力内容を送信する。端末に前回のアプリIDがあれば、先にそれを解除してから登録する。
     */
    public final void submit(Map<String, String> input) {
        // Kept on the activity because handleRegisterResult later hands the contract id and
        // password to the first-registration screen.
        credentials = input;
        // Stays off until an error callback, a database failure or a cancelled child screen turns
        // it on again, so a second tap cannot start a parallel registration.
        registerButton.setEnabled(false);
        // 端末情報を送信（結果は待たない）
        if (application.fraudAlertReady) {
            // The outcome goes only to IdpwFraudListener. getSessionId in submitLogin already
            // returns the id picked by this call, because sendData chooses it before queuing the
            // upload.
            FraudAlertSDK.sendData(false, new IdpwFraudListener(this));
        }
        // The empty default means no earlier registration is stored on the device.
        String oldAppliId = new PrefStore(this, PrefStore.PrefScope.APPLI_INFO).prefs.getString("appli_id", "");
        if (oldAppliId.isEmpty()) {
            submitLogin(this, credentials);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("APPLI_ID", oldAppliId);
            // With an id stored, the release is sent first and what follows is left to
            // IdpwRetryCallback.
            send(this, "APPLIRELEASE", param, new IdpwRetryCallback(this));
        }
    }

    /**
     * ログインID／パスワードでアプリを登録する
     */
    public static void submitLogin(IDPWRegisterPrActivity activity, Map<String, String> credentials) {
        // Copied so that the activity's credentials map keeps only the two input fields.
        Map<String, String> param = new HashMap<String, String>(credentials);
        // Sent as an empty value when the SDK is not ready, so the parameter is present in every
        // request.
        param.put("FRAUD_ALERT_SESSION_ID", activity.application.fraudAlertReady ? FraudAlertSDK.getSessionId() : "");
        send(activity, "IDPWREGIST", param, new IdpwCompletionCallback(activity));
    }

    /**
     * 取引を送信する
     */
    public static void send(IDPWRegisterPrActivity activity, String trnType, Map<String, String> param,
            ResponseListener listener) {
        // The body is a list of two maps: the header built here, then the transaction's own
        // parameters.
        List<Map<String, String>> params = new ArrayList<Map<String, String>>();
        Map<String, String> header = PathBuilder.newEntryMap("TRNTYPE", trnType, params, "RANDOM", "");
        // HASH is added empty. The whole list then goes through RequestUtil.signParams with
        // SIGN_KEY before it is posted.
        header.put("HASH", "");
        params.add(header);
        params.add(param);
        PostRequestTask task = new PostRequestTask(activity, listener,
                ExtendedApplication.instance.serviceUri, RequestUtil.signParams(SIGN_KEY, params));
        // Runs asynchronously. The listener receives the outcome, and this method returns at once.
        task.execute();
    }

    /**
     * 端末に残る前回登録の口座データを消去する
     */
    public static void clearAccountData(IDPWRegisterPrActivity activity) {
        // All three deletes run in one transaction. If a statement throws, the exception
        // propagates, the finally block still closes the database, and the in-memory accountData
        // is left as it was.
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(activity);
            db = helper.getReadableDatabase();
            db.beginTransaction();
            db.execSQL("DELETE FROM ACCOUNT_INFO");
            db.execSQL("DELETE FROM FLUID_DETAIL_INFO");
            db.execSQL("DELETE FROM MEMO_INFO");
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if (helper != null) {
                helper.closeDatabase(db);
            }
        }
        // Reached only after the deletes succeeded, so the in-memory copy is emptied together with
        // the tables.
        activity.application.accountData = new HashMap<String, Object>();
    }

    /**
     * 登録結果を保存し、ネットバンキング初回登録（必要な場合）かパスコード登録へ進む
     */
    public static void handleRegisterResult(IDPWRegisterPrActivity activity, Map<String, Object> result) {
        ExtendedApplication application = activity.application;
        // セッション鍵を保持
        application.sessionKey = HashUtil.decryptAes((String) result.get("KEY"),
                "5b7e02d9a4c61f83b0e9d27c4a15f6e8", application.encryptionKey);
        // Both ids are kept on the activity for startPasscodeRegister, which forwards them.
        activity.appliId = (String) result.get("APPLI_ID");
        activity.uniqueId = (String) result.get("UNIQUE_ID");
        String branch = (String) result.get("NORMAL_BRANCH");
        String accountNumber = (String) result.get("NORMAL_ACCOUNT_NUMBER");
        // Only the exact string "1" counts as registered. A missing flag or any other value leads
        // to the first-registration screen.
        boolean ibRegistered = "1".equals(result.get("IB_REGIST_FLG"));

        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(activity);
            db = helper.getReadableDatabase();
            db.beginTransaction();
            // Removes the row with ACCOUNT_ID 1 before saving a new one with that id, so
            // re-registering replaces the account instead of adding a second one. Both balances
            // start empty.
            db.execSQL("DELETE FROM ACCOUNT_INFO WHERE ACCOUNT_ID = ?", new String[]{"1"});
            Map<String, String> account = new HashMap<String, String>();
            account.put("ACCOUNT_ID", "1");
            account.put("NORMAL_BRANCH_NAME", branch);
            account.put("NORMAL_ACCOUNT_NO", accountNumber);
            account.put("NORMAL_BALANCE", "");
            account.put("FIXED_BALANCE", "");
            new app.database.AccountInfoDao().saveAccount(db, account);
            // 再登録では、前回のロックと失敗回数を解除する
            if (application.appliLocked) {
                db.execSQL("UPDATE USER_INFO SET APPLI_LOCK = ?", new String[]{"0"});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // On any failure inside the transaction, nothing is written to the preferences and no
            // screen is started. The user stays here and can press the button again.
            activity.registerButton.setEnabled(true);
            new MessageDialog(activity).showFormattedMessage(R.array.msg_903, false,
                    activity.getResources().getString(R.string.dataupdate));
            return;
        } finally {
            if (helper != null) {
                helper.closeDatabase(db);
            }
        }

        // The preferences are written only after the transaction succeeded, so on this path a
        // stored app id comes with its account row.
        PrefStore info = new PrefStore(activity, PrefStore.PrefScope.APPLI_INFO);
        PathBuilder.putString(info.prefs, "appli_id", activity.appliId);
        // Stored as the text "true" or "false".
        PathBuilder.putString(info.prefs, "Ib_first_register_state", String.valueOf(ibRegistered));
        if (application.appliLocked) {
            // The retry count and the in-memory lock flag are reset together with the APPLI_LOCK
            // column above.
            PathBuilder.putString(info.prefs, "auth_retry_num", "0");
            application.appliLocked = false;
        }

        if (ibRegistered) {
            startPasscodeRegister(activity);
        } else {
            Intent intent = new Intent(activity, FirstRegisterPrActivity.class);
            // The entered contract id and password go on as inputs of the first-registration
            // screen, whose result returns here as request 100.
            intent.putExtra("contract_id_from_IDPWRegisterPrActivity", activity.credentials.get("CONTRACT_ID"));
            intent.putExtra("old_password_from_IDPWRegisterPrActivity", activity.credentials.get("PASSWORD"));
            intent.putExtra("NORMAL_BRANCH", branch);
            intent.putExtra("NORMAL_ACCOUNT_NUMBER", accountNumber);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * パスコード登録画面へ進む
     */
    public static void startPasscodeRegister(IDPWRegisterPrActivity activity) {
        // Request code 200: an OK result from this screen makes handleActivityResult open the top
        // screen.
        Intent intent = new Intent(activity, AppPassRegisterPrActivity.class);
        intent.putExtra("APPLI_ID", activity.appliId);
        intent.putExtra("UNIQUE_ID", activity.uniqueId);
        activity.startActivityForResult(intent, 200);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than OK from either child screen, such as backing out, turns the button
        // on again. Nothing stored so far is undone.
        if (resultCode != RESULT_OK) {
            registerButton.setEnabled(true);
            return;
        }
        if (requestCode == 100) {
            // ネットバンキング初回登録が済んだら、その結果（ログインと同じく "1" なら "true"）を保存してパスコード登録へ
            Map<?, ?> result = (Map<?, ?>) intent.getSerializableExtra("contentMap_from_FirstRegisterPrActivity");
            PathBuilder.putString(new PrefStore(this, PrefStore.PrefScope.APPLI_INFO).prefs, "Ib_first_register_state",
                    String.valueOf("1".equals(result.get("IB_REGIST_FLG"))));
            startPasscodeRegister(this);
        } else if (requestCode == 200) {
            // 登録完了：トップ画面へ
            startActivity(new Intent(this, TopPrActivity.class));
            // Finished so that going back from the top screen does not return to registration.
            finish();
        }
    }

    @Override
    public void onScreenPause() {
        tracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        // Reported under the name IdPwRegisterScreen on every resume, and paused on every pause.
        tracker.trackState(this, "IdPwRegisterScreen");
    }

    /**
     * 登録通信の結果リスナー。エラーは画面に残ったまま再入力できる。
     */
    public abstract class CompletionCallback implements ResponseListener {

        /**
         * Each outcome turns the button back on and shows a dialog. Only onError shows text taken
         * from the response itself.
         */
        @Override
        public void onError(String errorCode, String errorMessage) {
            showError(R.array.msg_905, errorMessage);
        }

        @Override
        public void onMessage(String message) {
            showError(R.array.msg_904, getResources().getString(R.string.relay_response_err));
        }

        @Override
        public void onHttpError(int statusCode) {
            showError(R.array.msg_904, getResources().getString(R.string.http_status_err) + "(" + statusCode + ")");
        }

        @Override
        public void onFailure(Throwable error) {
            // A timed-out or interrupted I/O gets its own message, msg_901, with no detail. Any
            // other throwable shows the relay system error text.
            if (error instanceof InterruptedIOException) {
                showError(R.array.msg_901);
            } else {
                showError(R.array.msg_904, getResources().getString(R.string.relay_system_err));
            }
        }

        /**
         * The button is turned on before the dialog opens. The values are passed to
         * showFormattedMessage together with the message array.
         */
        private void showError(int message, Object... values) {
            registerButton.setEnabled(true);
            new MessageDialog(IDPWRegisterPrActivity.this).showFormattedMessage(message, false, values);
        }
    }
}

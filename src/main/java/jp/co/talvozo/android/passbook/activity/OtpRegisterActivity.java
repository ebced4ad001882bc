/*
 * Shows a screen where the user types a six-digit one-time code and sends it to the service to
 * register it. The next button's listener checks the entry and passes only a non-empty string that
 * passes the six-to-six length check and CommonUtil.isNumeric on to doTransaction. doTransaction
 * builds a two-map OTPREGIST request, signs it with hashKey and posts it through PostRequestTask,
 * handing the response to OtpRegisterCallback. setupScreen must run before any click, because it
 * assigns codeText, nextButton and hashKey, which the listeners and doTransaction read. Both the ×
 * button and the back key close the screen through exitScreen.
 */
package jp.co.talvozo.android.passbook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.CommonUtil;

import shared.helper.call.builder.PathBuilder;

import app.passbook.handler.OtpRegisterCallback;
import app.net.task.LifecycleTracker;
import app.net.task.PostRequestTask;
import app.net.task.RequestUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;

/**
 * OTPコード登録画面を表すアクティビ<BR>
 * ティです。
 */
public class OtpRegisterActivity extends ExtendedActivity {
    /**
     * Created in setupScreen and then driven by onScreenResume and onScreenPause, so it is null
     * until setupScreen has run.
     */
    public LifecycleTracker screenTracker;
    
    /** 鍵del番号 */
    public String hashKey;
    

    /**
     * Read by the next button listener for the entered code, and supplies the window token used to
     * hide the keyboard.
     */
    public EditText codeText;
    /** 次へボタン*/
    public Button nextButton;
    /** プログレス表示フラグ true:表示 false:非表示 */
    public boolean showProgress;
    
    /**
     * Starts with showProgress set to true, so PostRequestTask shows its indicator unless this is
     * changed before doTransaction runs.
     */
    public OtpRegisterActivity() {
        showProgress = true;
    }

    /**
     * メッセージを表示します。
     * @param msgId
     * メッセージID
     */
    public static void showMessage(OtpRegisterActivity activity, int msgId, boolean finish,
            Object[] args) {
        // The dialog is made non-cancelable, so the user can only close it from the dialog itself;
        // finish and args are passed straight to showFormattedMessage.
        MessageDialog dlg = new MessageDialog(activity);
        dlg.builder.setCancelable(false);
        dlg.showFormattedMessage(msgId, finish, args);
    }

    /**
     * 画面終了処理を呼び出します。
     */
    public static void requestExit(OtpRegisterActivity activity) {
        // The close button uses this to run the same exit path as the back key.
        activity.exitScreen();
    }

    @Override
    public void setupScreen(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which otherwise find no
        // views.
        setContentView(R.layout.activity_otp_register);

        screenTracker = new LifecycleTracker();
        
        // 鍵del番号の設定
        hashKey = "b3d07e5a91c24f68e0a5d3c7182b9f46";

        // 入力コード欄
        codeText = (EditText)findViewById(R.id.otpRegisterCodeText);
        
        // 入力コード欄背景を押下したときにkeyboardを隠す
        ((RelativeLayout)findViewById(R.id.otpRegisterLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keyboardを隠す
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, so the keyboard is hidden only when the
                // manager is available.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(codeText.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        
        // リンク
        ((TextView)findViewById(R.id.otpRegisterHowtoLinkText)).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the how-to page, taking its address from a string resource.
                CommonUtil.openUrl(OtpRegisterActivity.this,
                        getString(R.string.AUTH_CODE_GET_HOWTO_URL));
            }
        });
        
        // ×ボタン
        ImageButton closeButton = (ImageButton)findViewById(R.id.otp_register_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                OtpRegisterActivity.requestExit(OtpRegisterActivity.this);
            }
        });
        
        // 次へボタン
        nextButton = (Button)findViewById(R.id.otpRegisterNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once, so repeated taps cannot start a second check or request while
                // this one is in progress.
                nextButton.setEnabled(false);
                
                // 入力されたコードを取得
                Editable data = codeText.getText();
                String code = data.toString();
                // For example, "12345" fails the length check and gets msg_047; "12a456" passes
                // the length check but fails isNumeric below and gets the same message.
                if (code.isEmpty() || !CommonUtil.isLengthBetween(code, 6, 6)) {
                    // メッセージ
                    MessageDialog dlg = new MessageDialog(OtpRegisterActivity.this);
                    dlg.builder.setCancelable(false);
                    dlg.showFormattedMessage(R.array.msg_047, false);
                } else {
                    // 桁数が6桁の場合
                    // 数値の場合のみ進む
                    if (CommonUtil.isNumeric(code)) {
                        // 通信中はボタンを無効のままにする
                        doTransaction(code);
                        // Returning here skips the re-enable at the end of the listener, so the
                        // button stays disabled once a request has been sent.
                        return;
                    } else {
                        // メッセージ
                        MessageDialog dlg = new MessageDialog(OtpRegisterActivity.this);
                        dlg.builder.setCancelable(false);
                        dlg.showFormattedMessage(R.array.msg_047, false);
                    }
                    
                }
                // Reached only when validation fails, so the user can correct the code and tap
                // again.
                nextButton.setEnabled(true);
                
            }
        });
        
    }

    @Override
    public void onScreenResume() {
        // Records this screen under the name Otp_RegisterScreen on every resume.
        screenTracker.trackState(this, "Otp_RegisterScreen");
    }

    @Override
    public void onScreenPause() {
        screenTracker.pauseLifecycle();
    }

    
    /**
     * 画面終了処理
     */
    public final void exitScreen() {
        // Writing "otp".equals also handles a null viewId; when viewId is "otp" the top screen is
        // opened, otherwise the caller receives RESULT_CANCELED.
        if ("otp".equals(ExtendedApplication.instance.viewId)) {
            Intent intent = new Intent(this, TopPrActivity.class);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        this.finish();
        // The slide animation is applied together with finish, so the screen leaves with the given
        // transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out_up);
    }
    
    /**
     * 戻るボタン
     */
    @Override
    public void onBackPressed() {
        // The back key follows the same exit path as the × button.
        exitScreen();
    }

    // -------------------------------------------------------------------------
    /**
     * 通信処理
     * <OL>
     *   <LI>パラメータ設定
     *   <LI>レスポンスコールバック設定
     *   <LI>送信
     * </OL>
     */
    private void doTransaction(String code) {
        // Collects the request values first; they are then copied into the body map below.
        Map<String, String> param = new HashMap<String, String> ();
        
        // OTPコード。6桁のOTPコード
        param.put("AUTH_CODE", code);
        
        // OTP鍵利用キー
        String otpUseKey = getSharedPreferences("appli_info", Context.MODE_PRIVATE)
                .getString("appli_id", "");
        // The key is read from appli_id in the appli_info preferences and is empty when unset; the
        // same value is also given to the callback.
        param.put("OTP_USE_KEY", otpUseKey);
        OtpRegisterCallback callback = new OtpRegisterCallback(this, otpUseKey);

        // リクエストパラメータの組み立て
        ArrayList<Map<String, String>> requestList = new ArrayList<Map<String, String>>();
        // Creates the header map with TRNTYPE OTPREGIST and RANDOM, and gives it an empty HASH
        // before the list is signed.
        Map<String, String> header = PathBuilder.newEntryMap("TRNTYPE", "OTPREGIST",
                requestList, "RANDOM", "");
        header.put("HASH", "");
        requestList.add(header);
        HashMap<String, String> body = new HashMap<String, String>();
        Map<String, String> entry = PathBuilder.putEntry(body, "AUTH_CODE",
                param.get("AUTH_CODE"), requestList, body);
        entry.put("OTP_USE_KEY", param.get("OTP_USE_KEY"));
        // The header is added first and the body second, which is the order in which signParams
        // receives them.
        requestList.add(entry);

        ExtendedApplication app = ExtendedApplication.instance;
        URI uri = app.serviceUri;
        // Signs the header and body list with hashKey; the signed list is what gets posted.
        List<Map<String, String>> signedList = RequestUtil.signParams(hashKey, requestList);

        PostRequestTask req = new PostRequestTask(this, callback, uri, signedList);
        // Copies the screen's progress flag so the request either shows or hides its indicator.
        req.showIndicator = showProgress;
        // Starts the task with an empty argument array; the response is delivered to
        // OtpRegisterCallback.
        req.execute(new Void[0]);
    }
}

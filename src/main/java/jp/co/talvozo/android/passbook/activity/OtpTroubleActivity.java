/*
 * Requests a one-time code from the service and shows it for a limited time, while two arcs sweep
 * down as the time runs out. requestOtp posts an OTPISSUE request that carries the stored
 * otp_use_key. On success its listener decrypts the code, sets timeLimit from the OtpLimitTime
 * value in seconds, records startTime and animates both arcs. The arc's animation listener
 * switches the screen between two states: while the animation runs, the code is shown and the
 * button copies it; when it ends, the code is cleared and the button asks for a new one.
 * onScreenResume uses startTime to continue the sweep from the elapsed position, or shows the
 * expired state once the limit has passed.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import shared.helper.call.builder.PathBuilder;

import app.animation.ArcAnimation;
import app.net.task.LifecycleTracker;
import app.net.task.PostRequestTask;
import app.net.task.PrefStore;
import app.net.task.RequestUtil;
import app.net.task.ResponseListener;

import java.io.InterruptedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.util.HashUtil;
import jp.co.talvozo.android.passbook.view.Arc;
import jp.co.talvozo.android.passbook.view.ArcBase;
import jp.co.talvozo.android.passbook.view.ArcWhite;

public class OtpTroubleActivity extends ExtendedAppCompatActivity {

    /**
     * Created in setupScreen; it records the screen on resume and pauses on pause.
     */
    public LifecycleTracker screenTracker;
    
    /**
     * The key passed to RequestUtil.signParams for each OTPISSUE request.
     */
    public String hashKey;
    
    /**
     * The main arc; its animation listener from createTimerAnimation drives the show and hide
     * states.
     */
    public Arc arc;
    /**
     * A second arc, animated over the same duration as arc; it is shown only while the timer runs.
     */
    public ArcWhite whiteArc;
    
    /** プログレス表示フラグ true:表示 false:非表示 */
    public boolean showProgress;

    /**
     * The background shown behind the arcs only while the timer animation runs.
     */
    public ArcBase arcBase;
    /**
     * True between the start and end of the arc animation; it decides whether the button copies
     * the code or requests a new one.
     */
    public boolean animating;

    /** OTPコード */
    public TextView otpText;
    /** 表示時間(ms) */
    public int timeLimit;
    /** 開始時間 */
    public long startTime;
    /** 計測時間 */
    public long currentTime;
    /** 残りの角度 */
    public int progressAngle;
    /** 経過分の角度 */
    public int currentAngle;
    /** OTPコード */
    public String otpCode;
    /** ボタン */
    public Button troubleButton;
    
    /**
     * timeLimit is left at 0 until a response arrives, and startTime starts at 0.
     */
    public OtpTroubleActivity() {
        showProgress = true;
        animating = false;
        startTime = 0;
        currentTime = 0;
        currentAngle = 0;
    }

    /**
     * メッセージを表示します。
     * @param msgId
     * メッセージID
     */
    public static void showMessage(OtpTroubleActivity activity, int msgId, boolean finish,
            Object[] args) {
        // The dialog is non-cancelable; a finish value of true is used by the error callbacks
        // below.
        MessageDialog dlg = new MessageDialog(activity);
        dlg.builder.setCancelable(false);
        dlg.showFormattedMessage(msgId, finish, args);
    }
    
    @Override
    public void setupScreen(Bundle savedInstanceState) {
        // The layout must be set before the views are looked up below.
        setContentView(R.layout.activity_otp_trouble);

        screenTracker = new LifecycleTracker();
        
        // 鍵del番号の設定
        hashKey = "b3d07e5a91c24f68e0a5d3c7182b9f46";
        
        // インスタンス取得
        arc = (Arc)findViewById(R.id.arc);
        whiteArc = (ArcWhite)findViewById(R.id.arcWhite);
        otpText = (TextView)findViewById(R.id.otp);
        arcBase = (ArcBase)findViewById(R.id.arcBase);
        
        // アニメーションさせる背景を非表示にする
        arcBase.setVisibility(View.GONE);
        
        // 最初の角度
        arc.setAngle(360);

        // Requests a code as soon as the screen is built, so no button tap is needed for the first
        // code.
        requestOtp();
        
        troubleButton = (Button)findViewById(R.id.otpTroubleButton);
        troubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the timer runs the tap copies the shown code; after it ends the tap
                // fetches a new one.
                if (animating) {
                    // クリップボードにコピー
                    String data = otpCode;
                    // Wraps the code as a single plain-text clip labelled text_data.
                    ClipData cd = new ClipData(
                          new ClipDescription("text_data",
                                    new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}),
                          new ClipData.Item(data));

                    ClipboardManager cm =
                            (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(cd);
                    
                    // Confirms the copy with the second entry of the msg_046 string array.
                    Toast.makeText(OtpTroubleActivity.this,
                            getResources().getStringArray(R.array.msg_046)[1],
                            Toast.LENGTH_SHORT).show();
                } else {
                    // After expiry this tap issues a new OTPISSUE request, and the timer restarts
                    // on success.
                    requestOtp();
                }
            }
        });
        
    }

    @Override
    public void onScreenResume() {
        // Example with timeLimit 60000 and 15000 ms elapsed: currentAngle = (1/60)*15*360 = 90,
        // progressAngle is 270 and the remaining duration is 45000 ms. While timeLimit is still 0,
        // the condition is false and the expired branch runs.
        currentTime = System.currentTimeMillis();
        // タイマー再開
        if ((currentTime - startTime) < timeLimit) {
            // The cast to int truncates, so the resumed angle can be up to one degree short of the
            // exact value.
            currentAngle = (int)((1 / (timeLimit / 1000f))
                    * ((currentTime - startTime) / 1000f) * 360);
            progressAngle = 360 - currentAngle;
            
            ArcAnimation animation = 
                    createTimerAnimation(timeLimit - (int)(currentTime - startTime));
            arc.startAnimation(animation);
            
            // whiteArc restarts from the same angles and over the same remaining time as arc, so
            // the two sweeps stay in step.
            ArcAnimation logAnim = new ArcAnimation(whiteArc, progressAngle, currentAngle);
            logAnim.setDuration(timeLimit - (int)(currentTime - startTime));
            whiteArc.startAnimation(logAnim);
            
        } else {
            // タイマー終了したものとして表示
            
            // アニメーションの終了
            whiteArc.clearAnimation();
            // Clearing the animations stops both arcs, so their listeners stop changing the views
            // while the expired state is drawn.
            arc.clearAnimation();
            animating = false;
            // 背景を非表示にする
            arcBase.setVisibility(View.GONE);
            // アニメーションさせる背景を非表示にする
            whiteArc.setVisibility(View.GONE);
            // 初期表示時の形
            arc.setAngle(360);
            arc.requestLayout();
            
            // 時間が経過しているのでOTPコードを隠す
            otpText.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_INVISIVLE_LABEL));
            // The code is dropped once the time has passed, so an old code cannot be copied later.
            otpCode = "";
            otpText.setTextColor(getResources().getColor(R.color.list_text_memo));
            
            // ボタン
            troubleButton.setBackgroundResource(R.drawable.button_next);
            troubleButton.setTextColor(getResources().getColor(R.color.text_pink));
            troubleButton.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_BUTTON_LABEL));
            troubleButton.setTypeface(Typeface.DEFAULT);
            
        }
        // Records the screen after either branch has updated the view.
        screenTracker.trackState(this, "Otp_TroubleScreen");
    }

    @Override
    public void onScreenPause() {
        screenTracker.pauseLifecycle();
    }

    /**
     * タイマーの処理
     * @param time
     * 時間
     * @return
     * アニメーション
     */
    public ArcAnimation createTimerAnimation(int time) {
        // Reads the progressAngle and currentAngle fields, so callers must set them before calling
        // this.
        ArcAnimation animation =
                new ArcAnimation(arc, progressAngle, currentAngle);
        animation.setDuration(time);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                // Switches to the showing state: the arcs and code become visible and the button
                // turns into the copy button.
                animating = true;
                // 背景を表示にする
                arcBase.setVisibility(View.VISIBLE);
                whiteArc.setVisibility(View.VISIBLE);
                // OTPコードを表示
                otpText.setText(otpCode);
                otpText.setTextColor(getResources().getColor(R.color.text_pink));
                
                // ボタン
                troubleButton.setBackgroundResource(R.drawable.button_save);
                troubleButton.setTextColor(getResources().getColor(R.color.font_white));
                troubleButton.setText(getResources().getString(R.string.OTP_ISSUE_COPY_BUTTON_LABEL));
                troubleButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to do
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reverts to the expired state, the same state that onScreenResume draws when the
                // limit has already passed.
                animating = false;
                // 背景を非表示にする
                arcBase.setVisibility(View.GONE);
                // アニメーションさせる背景を非表示にする
                whiteArc.setVisibility(View.GONE);
                // 時間が経過しているのでOTPコードを隠す
                otpText.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_INVISIVLE_LABEL));
                otpCode = "";
                otpText.setTextColor(getResources().getColor(R.color.list_text_memo));
                
                // ボタン
                troubleButton.setBackgroundResource(R.drawable.button_next);
                troubleButton.setTextColor(getResources().getColor(R.color.text_pink));
                troubleButton.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_BUTTON_LABEL));
                troubleButton.setTypeface(Typeface.DEFAULT);
                
            }
        });
        
        return animation;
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
    public final void requestOtp() {
        Map<String, String> param = new HashMap<String, String> ();
        
        // OTP鍵利用キー
        String key = getSharedPreferences("appli_info", Context.MODE_PRIVATE).getString("otp_use_key", "");
        // The key comes from otp_use_key in the appli_info preferences, and is empty when unset.
        param.put("OTP_USE_KEY", key);
        
        ResponseListener callback = new ResponseListener() {
            
            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                ExtendedApplication app = application;

                // アクセストークン
                String encryptionKey = app.encryptionKey;
                // sessionKey (none before a login of this session: the relay then encrypts with "")
                String sessionKey = app.sessionKey == null ? "" : app.sessionKey;
                
                // OTPコードの表示時間
                String limitTime = responseMap.get("OtpLimitTime").toString();
                // The limit is given in seconds, so a value of "30" becomes 30000 ms; a
                // non-numeric value makes parseInt throw NumberFormatException, and a missing key
                // makes toString throw NullPointerException.
                timeLimit = Integer.parseInt(limitTime) * 1000;
                // OTPコード(暗号)を復号
                String otp =HashUtil.decryptAes(responseMap.get("Otp").toString(), sessionKey, encryptionKey);
                // The decrypted code is stored here and displayed only when the arc animation
                // starts.
                otpCode = otp;

                // The start time is reset on each successful response, and onScreenResume measures
                // the elapsed time from it.
                startTime = System.currentTimeMillis();
                // A fresh code starts with nothing elapsed and the full 360 degrees remaining.
                currentAngle = 0;
                progressAngle = 360;
                
                ArcAnimation animation = createTimerAnimation(timeLimit);
                arc.startAnimation(animation);
                
                // The white arc is built from progressAngle only and runs for the full limit.
                ArcAnimation logAnim = new ArcAnimation(whiteArc, progressAngle);
                logAnim.setDuration(timeLimit);
                whiteArc.startAnimation(logAnim);

            }
            
            @Override
            public void onError(String controlInfo, String code) {
                // By default the message is msg_905, with the server code as its argument.
                int msgId = R.array.msg_905;
                Object[] args = {code};
                
                // When controlInfo is "3", the stored key is cleared, so the next requestOtp sends
                // an empty OTP_USE_KEY.
                if ("3".equals(controlInfo)) {
                    // OTP鍵利用キーを空に設定
                    SharedPreferences preferences = null;
                    Context context = OtpTroubleActivity.this;
                    // Chooses the preferences file by the enum constant's ordinal: 0 gives the
                    // default preferences, 1 to 3 give the named files, and any other ordinal
                    // leaves preferences null.
                    switch (PrefStore.PrefScope.APPLI_INFO.ordinal()) {
                        case 0:
                            preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            break;
                        case 1:
                            preferences = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                            break;
                        case 2:
                            preferences = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
                            break;
                        case 3:
                            preferences = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
                            break;
                        default:
                            break;
                    }
                    String otpKey = "otp_use_key";
                    PathBuilder.putString(preferences, otpKey, "");
                }
                // Every onError shows its dialog with finish set to true.
                OtpTroubleActivity.showMessage(OtpTroubleActivity.this, msgId, true, args);
            }
            
            @Override
            public void onFailure(Throwable error) {
                // Timeouts such as SocketTimeoutException are InterruptedIOException subclasses,
                // so they get msg_901 and the screen stays open.
                if (error instanceof InterruptedIOException) {
                    OtpTroubleActivity.showMessage(OtpTroubleActivity.this, R.array.msg_901, false,
                            new Object[0]);
                } else {
                    String msg = getResources().getString(R.string.relay_system_err);
                    OtpTroubleActivity.showMessage(OtpTroubleActivity.this, R.array.msg_904, false,
                            new Object[]{msg});
                }
            }

            @Override
            public void onMessage(String message) {
                // An unexpected relay response shows msg_904 with finish set to true.
                String msg = getResources().getString(R.string.relay_response_err);
                OtpTroubleActivity.showMessage(OtpTroubleActivity.this, R.array.msg_904, true,
                        new Object[]{msg});
                
            }
            
            @Override
            public void onHttpError(int errorCode){
                // The status code is appended to the message, for example "(500)" after the
                // http_status_err text.
                String msg = getResources().getString(R.string.http_status_err) + "(" + errorCode + ")";
                OtpTroubleActivity.showMessage(OtpTroubleActivity.this, R.array.msg_904, false, new Object[]{msg});
                
            }
            
        };

        // リクエストパラメータの組み立て
        ArrayList<Map<String, String>> requestList = new ArrayList<Map<String, String>>();
        // Creates the header map with TRNTYPE OTPISSUE and RANDOM, and gives it an empty HASH
        // before signing.
        Map<String, String> header = PathBuilder.newEntryMap("TRNTYPE", "OTPISSUE",
                requestList, "RANDOM", "");
        header.put("HASH", "");
        requestList.add(header);
        Map<String, String> body = new HashMap<String, String>();
        // The body carries only OTP_USE_KEY; no code is sent when issuing.
        body.put("OTP_USE_KEY", param.get("OTP_USE_KEY"));
        requestList.add(body);

        ExtendedApplication app = ExtendedApplication.instance;
        URI uri = app.serviceUri;
        List<Map<String, String>> signedList = RequestUtil.signParams(hashKey, requestList);
        
        PostRequestTask req = new PostRequestTask(this, callback, uri, signedList);
        // Copies the screen's progress flag to the task before it starts.
        req.showIndicator = showProgress;
        req.execute(new Void[0]);
         
    }
    
    /**
     * 戻るボタン
     */
    @Override
    public void onBackPressed() {
        // The back key opens AppliFinishDialog with argument 2 instead of leaving the screen
        // directly.
        new AppliFinishDialog(this, 2).show();
    }
}

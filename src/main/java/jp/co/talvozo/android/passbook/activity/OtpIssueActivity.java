/*
 * Shows a one-time password screen: requestOtp posts a signed OTPISSUE request, and on success it
 * decrypts the code and its lifetime and starts two arc animations that run for that lifetime. The
 * green arc's animation listener switches the screen between a shown state, where the code is
 * visible and the button copies it, and an expired state, where the button asks for a new code;
 * otpShown records which one is active. startTime, otpLimitMillis and the two angle fields are
 * shared by requestOtp, createArcAnimation and onScreenResume, which restarts the animations from
 * the time left. setupScreen also fills in account details decrypted from the application's
 * account data and wires the drawer menu, the notice badge and the bottom tab buttons.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.common.CommonUtil;

import app.passbook.adapter.DrawerMenuAdapter;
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

/**
 * ワンタイムパスワード発行画面
 */
public class OtpIssueActivity extends ExtendedAppCompatActivity {

    /**
     * Paused in onScreenPause and given the state name "OtpScreen" in onScreenResume, so the two
     * calls bracket each visible period.
     */
    public LifecycleTracker screenTracker;

    /**
     * Only progressArc gets the animation listener that drives the UI. whiteArc is animated in
     * parallel with the same duration, and baseArc is visible only while a code is shown.
     */
    public Arc progressArc;
    public ArcWhite whiteArc;
    public ArcBase baseArc;
    public TextView otpView;
    public Button issueButton;

    public DrawerMenuAdapter menuAdapter;

    public String userName;

    public String branchName;

    public String accountNumber;

    public String stage;

    /**
     * Decrypted code from the last successful response. It is reset to an empty string when the
     * green animation ends or when a resume finds the lifetime over, and it is what the issue
     * button copies.
     */
    public String otpCode;

    /**
     * Wall-clock millis taken when the last OTP response was handled. It stays 0 until then, and
     * onScreenResume measures the elapsed time from it.
     */
    public long startTime = 0L;

    public long lastTickTime = 0L;

    /**
     * Degrees of the lifetime already used up. It is 0 for a fresh code and is set on resume from
     * the elapsed seconds.
     */
    public int elapsedAngle = 0;

    /**
     * Degrees still to run, kept as 360 minus elapsedAngle. It is passed together with
     * elapsedAngle to each ArcAnimation.
     */
    public int arcAngle;

    /**
     * The response's OtpLimitTime in seconds times 1000, so "60" gives 60000. It is 0 until the
     * first success.
     */
    public int otpLimitMillis;

    /**
     * True from the green animation's start until its end. The issue button reads it to choose
     * between copying the code and requesting a new one.
     */
    public boolean otpShown = false;

    /**
     * Passed to RequestUtil.signParams with the request parameters in requestOtp.
     */
    public String signKey;

    /**
     * Read only as the task's showIndicator in requestOtp; nothing in this class changes it.
     */
    public boolean useCache = true;

    /**
     * Builds a non-cancelable MessageDialog, so the user has to answer it. messageId and args are
     * handed on to showFormattedMessage unchanged.
     */
    public static void showMessage(OtpIssueActivity activity, int messageId, boolean finish, Object[] args) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.builder.setCancelable(false);
        messageDialog.showFormattedMessage(messageId, finish, args);
    }

    /**
     * Unlike showMessage, this leaves cancelability at the dialog's default and passes a screen
     * identifier on to showOtpMessage.
     */
    public static void showMessageWithScreen(OtpIssueActivity activity, int messageId, String screen, Object[] args) {
        new MessageDialog(activity).showOtpMessage(messageId, screen, args);
    }

    @Override
    public void setupScreen(Bundle state) {
        setContentView(R.layout.activity_otp_issue);

        screenTracker = new LifecycleTracker();

        // Set before the first requestOtp call because requestOtp signs its parameters with this
        // field.
        signKey = "1fbf89ede5ea22ebb842d3fe0c53714b";

        progressArc = (Arc) findViewById(R.id.arc);
        whiteArc = (ArcWhite) findViewById(R.id.arcWhite);
        otpView = (TextView) findViewById(R.id.otp);
        baseArc = (ArcBase) findViewById(R.id.arcBase);
        // Starting state before any code arrives: the base arc is hidden and the green arc is
        // drawn full at 360 degrees.
        baseArc.setVisibility(View.GONE);
        progressArc.setAngle(360);

        // Issued right after the arc and OTP views are looked up, since the response callbacks and
        // the animation listener use progressArc, whiteArc and otpView.
        requestOtp();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.otpIssueToolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        final DrawerLayout menuLayout = (DrawerLayout) findViewById(R.id.otpIssueLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                menuLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        menuLayout.addDrawerListener(toggle);
        toggle.syncState();

        final ExpandableListView menuNavList = (ExpandableListView) findViewById(R.id.menu_nav_list);
        menuAdapter = new DrawerMenuAdapter(this, R.layout.slidemenu_line, R.menu.slidemenu);
        menuNavList.setGroupIndicator(null);
        menuNavList.setAdapter(menuAdapter);
        menuNavList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                DrawerLayout menuLayout = (DrawerLayout) findViewById(R.id.otpIssueLayout);
                // Every menu action first checks the START-side drawer, and calls closeDrawer
                // only when isDrawerOpen returns true.
                if (menuLayout.isDrawerOpen(Gravity.START)) {
                    menuLayout.closeDrawer(Gravity.START);
                }

                Context context = view.getContext();

                // The group position is mapped to a menu resource id. Items that open another
                // activity use request codes that handleActivityResult checks; the others only
                // open a URL.
                switch (menuAdapter.getMenuItemId(groupPosition, -1)) {
                    case R.id.nav_setup: {
                        Intent settingIntent = new Intent(context, SettingActivity.class);
                        // Request code 333 makes handleActivityResult request a fresh OTP when the
                        // settings screen returns.
                        startActivityForResult(settingIntent, 333);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    }
                    case R.id.nav_agreement: {
                        Intent agreementPrIntent = new Intent(context, AgreementPrActivity.class);
                        // The extra tells the agreement screen it was opened from the slide menu,
                        // and code 444 leads to a fresh OTP on return.
                        agreementPrIntent.putExtra("called_from", "called_from_SlideMenu");
                        startActivityForResult(agreementPrIntent, 444);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    }
                    case R.id.nav_question: {
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_QA_URL));
                        break;
                    }
                    case R.id.nav_chat: {
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_CHAT_URL));
                        break;
                    }
                    case R.id.nav_guide: {
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_GUIDE_URL));
                        break;
                    }
                    case R.id.nav_bank: {
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_RESERVE_URL));
                        break;
                    }
                    case R.id.nav_atm: {
                        // The fallback URL is used only when CommonUtil.isAppInstalled returns false.
                        if (!CommonUtil.isAppInstalled(context, getResources().getString(R.string.ATM_PACKAGE), getResources().getString(R.string.ATM_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.MENU_ATM_URL));
                        }
                        break;
                    }
                    case R.id.nav_web: {
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_HOME_URL));
                        break;
                    }
                    case R.id.nav_payb: {
                        if (!CommonUtil.isAppInstalled(context, getResources().getString(R.string.PAYB_PACKAGE), getResources().getString(R.string.PAYB_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.PAYB_DL_URL));
                        }
                        break;
                    }
                    case R.id.nav_smat: {
                        if (!CommonUtil.isAppInstalled(context, getResources().getString(R.string.SMAT_PACKAGE), getResources().getString(R.string.SMAT_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.SMAT_DL_URL));
                        }
                        break;
                    }
                    case R.id.nav_wallet: {
                        if (!CommonUtil.isAppInstalled(context, getResources().getString(R.string.WALLET_PACKAGE), getResources().getString(R.string.WALLET_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.WALLET_DL_URL));
                        }
                        break;
                    }
                }

                // Returning false leaves the click to the list view's default group handling.
                return false;
            }
        });
        menuNavList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                DrawerLayout menuLayout = (DrawerLayout) findViewById(R.id.otpIssueLayout);
                if (menuLayout.isDrawerOpen(Gravity.START)) {
                    menuLayout.closeDrawer(Gravity.START);
                }

                // Child clicks only close the drawer; returning false keeps the default handling.
                return false;
            }
        });

        Button myStageButton = (Button)findViewById(R.id.myStageButton);
        myStageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                DrawerLayout menuLayout = (DrawerLayout) findViewById(R.id.otpIssueLayout);
                if (menuLayout.isDrawerOpen(Gravity.START)) {
                    menuLayout.closeDrawer(Gravity.START);
                }

                CommonUtil.openUrl(context, getResources().getString(R.string.MENU_CHECK_PRIVILEGE_URL));
            }
        });

        ExtendedApplication app = application;
        final Map<String, Object> accountData = app.accountData;
        String encryptionKey = app.encryptionKey;
        String sessionKey = app.sessionKey;

        final TextView userNameView = (TextView) findViewById(R.id.user_name);
        final TextView userNameLabel = (TextView) findViewById(R.id.user_name_label);
        userName = (String)accountData.get("USER_NAME");
        // Every value from accountData is decrypted with the session key as the second argument and
        // encryption key as the third. The same order is used for the OTP itself.
        userName = HashUtil.decryptAes(userName, sessionKey, encryptionKey);
        userNameLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout parent = (LinearLayout)userNameView.getParent();
                // Lets the name take whatever width the label leaves: the parent's width minus its
                // left and right padding minus the label's width. For example, 1000 minus 32 and
                // 32 of padding minus a 200 label gives a 736 maximum width.
                userNameView.setMaxWidth(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - userNameLabel.getWidth());
                userNameView.setText(userName);

                // The listener removes itself so the width is worked out once, on the first layout
                // pass that has real sizes.
                userNameLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The branch and account number come from a nested map under NORMAL_ACCOUNT_INFO and are
        // decrypted with the same key order as the user name.
        Map<String, String> accountInfo = (Map<String, String>)accountData.get("NORMAL_ACCOUNT_INFO");
        branchName = accountInfo.get("NORMAL_BRANCH");
        branchName = HashUtil.decryptAes(branchName, sessionKey, encryptionKey);
        ((TextView)findViewById(R.id.normal_account_branch)).setText(branchName);
        accountNumber = accountInfo.get("NORMAL_ACCOUNT_NUMBER");
        accountNumber = HashUtil.decryptAes(accountNumber, sessionKey, encryptionKey);
        ((TextView)findViewById(R.id.normal_account_no)).setText(accountNumber);
        stage = (String)accountData.get("STAGE");
        stage = HashUtil.decryptAes(stage, sessionKey, encryptionKey);
        ((TextView)findViewById(R.id.menuMyStageText)).setText(stage.length() > 0 ? stage : "なし");

        final ImageButton noticeButton = (ImageButton)findViewById(R.id.noticeImageButton);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = OtpIssueActivity.this;
                // APPLI_INFO スコープの設定を取得
                SharedPreferences noticePref = null;
                // The scope's enum ordinal picks the preference file: 0 is the default shared
                // preferences, and 1 to 3 are the named private files.
                switch (PrefStore.PrefScope.APPLI_INFO.ordinal()) {
                    case 0:
                        noticePref = PreferenceManager.getDefaultSharedPreferences(context);
                        break;
                    case 1:
                        noticePref = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                        break;
                    case 2:
                        noticePref = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
                        break;
                    case 3:
                        noticePref = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
                        break;
                }
                // The flag is stored as the text "true" or "false". Boolean.valueOf is true only
                // for "true", ignoring case, so a missing key read as "" counts as false.
                if (Boolean.valueOf(noticePref.getString("notice_updated", ""))) {
                    ((ImageView)findViewById(R.id.badgeImage)).setVisibility(View.INVISIBLE);
                    // Opening the notices hides the badge and clears the flag, so the badge stays
                    // hidden when the screen is set up again.
                    noticePref.edit().putString("notice_updated", String.valueOf(false)).apply();
                }

                Intent intent = new Intent(OtpIssueActivity.this, NoticeActivity.class);
                // Request code 222 makes handleActivityResult request a fresh OTP when the notice
                // screen returns.
                startActivityForResult(intent, 222);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        noticeButton.setOnClickListener(listener);

        ImageView badgeImage = (ImageView)findViewById(R.id.badgeImage);
        // APPLI_INFO スコープの設定を取得
        SharedPreferences pref = null;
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
        }
        // Same flag and same scope lookup as the notice click handler, so the badge shows only
        // while notices are marked as updated.
        if (Boolean.valueOf(pref.getString("notice_updated", ""))) {
            badgeImage.setVisibility(View.VISIBLE);
        } else {
            badgeImage.setVisibility(View.INVISIBLE);
        }

        CommonUtil.resetCache(OtpIssueActivity.this);

        issueButton = (Button)findViewById(R.id.otpIssueButton);
        issueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a code is valid the button copies it; after expiry the same button
                // requests a new one.
                if (otpShown) {
                    boolean copyResult = false;
                    // Any exception while copying is swallowed, and copyResult stays false so no
                    // toast is shown.
                    try {
                        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = new ClipData("text_data", new String[] { "text/plain" },
                                new ClipData.Item(otpCode));
                        clipboard.setPrimaryClip(clip);
                        copyResult = true;
                    } catch (Exception e) {
                        // noop
                    }

                    if (copyResult) {
                        // The toast text is element 1 of the msg_046 string array.
                        Toast.makeText(OtpIssueActivity.this, getResources().getStringArray(R.array.msg_046)[1], Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requestOtp();
                }
            }
        });

        Button attentionButton = (Button)findViewById(R.id.otpAttentionButton);
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.openUrl(OtpIssueActivity.this, getResources().getString(R.string.OTP_ATTENTION_URL));
            }
        });

        ImageButton homeButton = (ImageButton)findViewById(R.id.homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = application.viewId;
                // TopPrActivity is started only when viewId equals "otp". In every case this
                // screen finishes.
                if ("otp".equals(code)) {
                    Intent intent = new Intent(OtpIssueActivity.this, TopPrActivity.class);
                    startActivity(intent);
                }

                finish();
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
            }
        });

        ImageButton productButton = (ImageButton)findViewById(R.id.productButton);
        productButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtpIssueActivity.this, CampaignActivity.class);
                intent.putExtra("list", "product");
                startActivity(intent);

                // Product and campaign tabs open the same CampaignActivity, told apart only by the
                // "list" extra, and this screen then finishes.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        ImageButton campaignButton = (ImageButton)findViewById(R.id.campaignButton);
        campaignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtpIssueActivity.this, CampaignActivity.class);
                intent.putExtra("list", "campaign");
                startActivity(intent);

                finish();
                overridePendingTransition(0, 0);
            }
        });

        ImageButton trnButton = (ImageButton)findViewById(R.id.transactionButton);
        trnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction tab opens the list through CommonUtil and keeps this screen
                // open.
                CommonUtil.openTransactionList(v.getContext());
            }
        });

        ImageButton otpButton = (ImageButton)findViewById(R.id.otpButton);
        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noop
            }
        });
    }

    @Override
    public void onScreenPause() {
        screenTracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        // lastTickTime is set on every resume and the elapsed time is measured from startTime.
        lastTickTime = System.currentTimeMillis();
        long elapsed = lastTickTime - startTime;
        // If no code has been received yet, otpLimitMillis is 0 and startTime is 0, so elapsed is
        // never below the limit and the else branch shows the expired state.
        if (elapsed < otpLimitMillis) {
            // elapsed / 1000 is a long division, so only whole seconds count.
            float elapsedSeconds = elapsed / 1000;
            // Fraction of the lifetime used, in degrees. With a 60000 ms limit and 15500 ms
            // elapsed: 15 whole seconds, 1/60 × 15 × 360 = 90, so arcAngle is 270 and timeLeft is
            // 44500 ms.
            elapsedAngle = (int) ((float) 1 / (float) (otpLimitMillis / 1000) * elapsedSeconds * 360);
            arcAngle = 360 - elapsedAngle;
            int timeLeft = otpLimitMillis - (int) elapsed;

            // The green animation runs only for the time left and carries the listener, so the
            // code is shown again on start and hidden when the original lifetime ends.
            ArcAnimation greenAnimation = createArcAnimation(timeLeft);

            progressArc.startAnimation(greenAnimation);

            // The white arc restarts from the same angles with the same duration, but it has no
            // listener.
            ArcAnimation whiteAnimation = new ArcAnimation(whiteArc, arcAngle, elapsedAngle);
            whiteAnimation.setDuration(timeLeft);

            whiteArc.startAnimation(whiteAnimation);
        } else {
            // Both animations are cleared before the views are reset so the expired state is not
            // overwritten by a running animation.
            whiteArc.clearAnimation();
            progressArc.clearAnimation();

            otpShown = false;
            baseArc.setVisibility(View.GONE);
            whiteArc.setVisibility(View.GONE);
            // requestLayout makes the reset 360 degree arc redraw at once.
            progressArc.setAngle(360);
            progressArc.requestLayout();

            otpView.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_INVISIVLE_LABEL));
            otpCode = "";
            otpView.setTextColor(getResources().getColor(R.color.list_text_memo));

            issueButton.setBackgroundResource(R.drawable.button_next);
            issueButton.setTextColor(getResources().getColor(R.color.text_pink));
            issueButton.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_BUTTON_LABEL));
            issueButton.setTypeface(Typeface.DEFAULT);
        }

        // Tracking runs on every resume, in both branches.
        screenTracker.trackState(this, "OtpScreen");
    }

    public final void requestOtp() {
        Map<String, String> extra = new HashMap<String, String>();
        // The stored use key is read directly from the "appli_info" file; an onError code of "3"
        // clears it.
        extra.put("OTP_USE_KEY", getSharedPreferences("appli_info", Context.MODE_PRIVATE).getString("otp_use_key", ""));
        ResponseListener respListener = new ResponseListener() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                String encryptionKey = application.encryptionKey;
                String sessionKey = application.sessionKey;

                // The lifetime arrives in seconds. Integer.valueOf throws on text that is not a
                // number, so a malformed value stops the rest of this handler.
                otpLimitMillis = Integer.valueOf(response.get("OtpLimitTime").toString())
                        * 1000;
                String encValue = response.get("Otp").toString();
                // The key order matches the decryption of the account fields.
                otpCode = HashUtil.decryptAes(encValue, sessionKey, encryptionKey);
                // startTime is recorded here so onScreenResume can work out the time left.
                startTime = System.currentTimeMillis();
                // Both angles are reset before createArcAnimation reads them, so a fresh code
                // always starts from a full 360 degree arc.
                elapsedAngle = 0;
                arcAngle = 360;
                ArcAnimation greenAnimation = createArcAnimation(otpLimitMillis);

                progressArc.startAnimation(greenAnimation);

                // The white arc uses the two-argument constructor, which is given only the full
                // angle, and runs for the same lifetime.
                ArcAnimation whiteAnimation = new ArcAnimation(whiteArc, arcAngle);
                whiteAnimation.setDuration(otpLimitMillis);

                whiteArc.startAnimation(whiteAnimation);
            }

            @Override
            public void onFailure(Throwable error) {
                // Timeouts surface as InterruptedIOException, including its subclass
                // SocketTimeoutException, and get msg_901. Every other failure gets msg_904 with
                // the system error text.
                if (error instanceof InterruptedIOException) {
                    showMessage(OtpIssueActivity.this, R.array.msg_901, false, new Object[0]);
                } else {
                    showMessage(OtpIssueActivity.this, R.array.msg_904, false, new Object[] {
                        getResources().getString(R.string.relay_system_err)
                    });
                }
            }

            @Override
            public void onMessage(String message) {
                // A message response uses msg_904 with the response error text and passes true as
                // the dialog's finish flag.
                showMessage(OtpIssueActivity.this, R.array.msg_904, true, new Object[] {
                    getResources().getString(R.string.relay_response_err)
                });
            }

            @Override
            public void onError(String code, String msgId) {
                // The error code chooses the dialog. "1" passes finish as true, "2" and any
                // unknown code pass false, and "3" first clears the stored use key and then shows
                // the message tied to the current viewId screen.
                if ("1".equals(code)) {
                    showMessage(OtpIssueActivity.this, R.array.msg_905, true, new Object[] {
                        msgId
                    });
                } else if ("2".equals(code)) {
                    showMessage(OtpIssueActivity.this, R.array.msg_905, false, new Object[] {
                        msgId
                    });
                } else if ("3".equals(code)) {
                    Context context = OtpIssueActivity.this;
                    // APPLI_INFO スコープの設定を取得
                    SharedPreferences preferences = null;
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
                    }
                    // An empty otp_use_key is written so the next request sends an empty use key.
                    preferences.edit().putString("otp_use_key", "").apply();
                    showMessageWithScreen(OtpIssueActivity.this, R.array.msg_905, application.viewId, new Object[]{
                        msgId
                    });
                } else {
                    showMessage(OtpIssueActivity.this, R.array.msg_905, false, new Object[] {
                        msgId
                    });
                }
            }

            @Override
            public void onHttpError(int httpCode) {
                // The HTTP status is added to the error text in brackets, for example "(500)".
                showMessage(OtpIssueActivity.this, R.array.msg_904, false, new Object[] {
                    getResources().getString(R.string.http_status_err)
                            + "(" + httpCode + ")"
                });
            }
        };

        // リクエストパラメータ: 取引種別、乱数・ハッシュ、OTP利用キー
        List<Map<String, String>> params = new ArrayList<Map<String, String>>();
        // Three single-entry maps in a fixed order: the transaction type, then RANDOM and HASH,
        // then the use key. The whole list is signed as one request.
        Map<String, String> trnTypeParam = new HashMap<String, String>();
        trnTypeParam.put("TRNTYPE", "OTPISSUE");
        params.add(trnTypeParam);
        Map<String, String> randomParam = new HashMap<String, String>();
        randomParam.put("RANDOM", "");
        randomParam.put("HASH", "");
        params.add(randomParam);
        Map<String, String> useKeyParam = new HashMap<String, String>();
        useKeyParam.put("OTP_USE_KEY", extra.get("OTP_USE_KEY"));
        params.add(useKeyParam);

        ExtendedApplication app = ExtendedApplication.instance;
        URI serviceUri = app.serviceUri;
        // Signing happens after all parameters are added, so any new parameter must be added to
        // params before this call.
        List<Map<String, String>> request = RequestUtil.signParams(signKey, params);
        PostRequestTask task = new PostRequestTask(this, respListener, serviceUri, request);
        // The progress indicator follows the activity field, which starts true.
        task.showIndicator = useCache;
        task.execute();
    }

    /**
     * Reads arcAngle and elapsedAngle when it is called, so callers set both fields first.
     * duration is the time the arc runs until the code expires.
     */
    public ArcAnimation createArcAnimation(int duration) {
        ArcAnimation animation = new ArcAnimation(progressArc, arcAngle, elapsedAngle);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Animation start is where the code becomes visible and the button switches to
                // copy mode with bold white text on the save background.
                otpShown = true;
                baseArc.setVisibility(View.VISIBLE);
                whiteArc.setVisibility(View.VISIBLE);

                otpView.setText(otpCode);
                otpView.setTextColor(getResources().getColor(R.color.text_pink));

                issueButton.setBackgroundResource(R.drawable.button_save);
                issueButton.setTextColor(getResources().getColor(R.color.font_white));
                issueButton.setText(getResources().getString(R.string.OTP_ISSUE_COPY_BUTTON_LABEL));
                issueButton.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Animation end returns the screen to the expired state and clears otpCode, so a
                // later copy tap cannot take a stale code.
                otpShown = false;
                baseArc.setVisibility(View.GONE);
                whiteArc.setVisibility(View.GONE);

                otpView.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_INVISIVLE_LABEL));
                otpCode = "";
                otpView.setTextColor(getResources().getColor(R.color.list_text_memo));

                issueButton.setBackgroundResource(R.drawable.button_next);
                issueButton.setTextColor(getResources().getColor(R.color.text_pink));
                issueButton.setText(getResources().getString(R.string.OTP_ISSUE_REISSUE_BUTTON_LABEL));
                issueButton.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // noop
            }
        });

        return animation;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout menuLayout = (DrawerLayout) findViewById(R.id.otpIssueLayout);
        // With Gravity.START, the finish dialog is shown only when isDrawerOpen returns false.
        if (menuLayout.isDrawerOpen(Gravity.START)) {
            menuLayout.closeDrawer(Gravity.START);
        } else {
            // The app finish dialog is shown only when the drawer is closed, so back closes the
            // drawer first.
            new AppliFinishDialog(this, 2).show();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // These are the request codes used for the notice (222), settings (333) and agreement
        // (444) screens. Returning from any of them requests a new code, and any other code is
        // ignored.
        if (requestCode == 222 || requestCode == 333 || requestCode == 444) {
            requestOtp();
        }
    }

}

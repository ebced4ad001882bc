/*
 * Shows either the campaign or the product list, chosen by the "list" intent extra, as a WebView
 * page. Around it sit a drawer menu, a header with the customer's name, branch, account number and
 * stage, a notice button with an unread badge, and a row of footer buttons. setupScreen builds
 * everything once and stores listType, which the footer buttons, the WebView client and
 * onScreenResume read later. Switching between campaign and product relaunches this activity with
 * the kept intent and a changed extra, then finishes the current instance. The one-time-password
 * path runs through startOtpFlow, and a registration started there with request code 111 closes
 * this screen through handleActivityResult when it returns RESULT_OK.
 */
package jp.co.talvozo.android.passbook.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.common.CommonUtil;

import app.passbook.adapter.DrawerMenuAdapter;
import app.net.task.LifecycleTracker;
import app.net.task.PrefStore;

import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.AppliFinishDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.util.HashUtil;
import shared.helper.call.builder.PathBuilder;

/**
 * キャンペーン
 */
public class CampaignActivity extends ExtendedAppCompatActivity {

    /** 商品一覧･キャンペーンの一覧種別 */
    public String listType;

    /** ステージ */
    public String stageName;

    /** 支店名 */
    public String normalBranch;

    /** 口座番号 */
    public String normalAccountNumber;

    /** スライドメニュー用アダプタ */
    public DrawerMenuAdapter slideMenuAdapter = null;

    /** 顧客名 */
    public String userName;

    /** ライフサイクルトラッカー */
    public LifecycleTracker tracker;

    /** Intent */
    public Intent currentIntent = null;

    /**
     * 初期画面設定
     */
    @Override
    public void setupScreen(Bundle savedInstanceState) {
        // The layout must be set first, because every findViewById call below looks up views
        // inside it.
        setContentView(R.layout.campaign_pr);

        // The intent is kept in a field so the product and campaign buttons can change its "list"
        // extra and start this activity again with it.
        currentIntent = getIntent();
        // onScreenResume and onScreenPause use this tracker, so they expect setupScreen to have
        // run first.
        tracker = new LifecycleTracker();

        // ===============================================================================
        // Toolbar ドロワーメニューを使う場合の処理
        // ===============================================================================
        // ActionBar を Toolbar として設定
        final Toolbar toolbar = findViewById(R.id.campaignToolbar);
        // Toolbar に Activity のタイトルを表示させるのを無効に。
        toolbar.setTitle("");
        // The toolbar has to become the support action bar before the drawer toggle below is
        // attached to it.
        setSupportActionBar(toolbar);
        final DrawerLayout drawerLayout = findViewById(R.id.campaignLayout);
        // The toggle links the toolbar's navigation button to the drawer. Registering it as a
        // drawer listener lets its icon follow the drawer as it slides, and syncState sets the
        // icon to the drawer's current open or closed state.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // slidemenu定義
        ExpandableListView slidemenuList = findViewById(R.id.menu_nav_list);
        // The adapter is kept in a field because the group click listener asks it which menu item
        // id sits at a clicked group position.
        slideMenuAdapter = new DrawerMenuAdapter(this, R.layout.slidemenu_line, R.menu.slidemenu);
        // グループインジケータを表示しない
        slidemenuList.setGroupIndicator(null);
        slidemenuList.setAdapter(slideMenuAdapter);

        // 大メニューのクリック時処理
        slidemenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Each branch returns false, so the list's default handling of a group click also
            // runs.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // スライドメニューを閉じる
                DrawerLayout layout = findViewById(R.id.campaignLayout);
                // The drawer is closed before any action, so it is not still open when the user
                // comes back from a browser or another screen.
                if (layout.isDrawerOpen(Gravity.START)) {
                    layout.closeDrawer(Gravity.START);
                }
                final Context context = v.getContext();
                Intent moveIntent = new Intent();
                // Cases that only hand a URL to CommonUtil or start the OTP flow return at once.
                // Only nav_agreement and nav_setup break out of the switch and reach the
                // startActivity call after it.
                switch (slideMenuAdapter.getMenuItemId(groupPosition, -1)) {
                    case R.id.nav_web:
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_HOME_URL));
                        return false;
                    case R.id.nav_bank:
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_RESERVE_URL));
                        return false;
                    case R.id.nav_atm:
                        // The download URL is opened only when isAppInstalled returns false. When
                        // it returns true, this case does nothing more here.
                        if (!CommonUtil.isAppInstalled(context,
                                getResources().getString(R.string.ATM_PACKAGE),
                                getResources().getString(R.string.ATM_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.MENU_ATM_URL));
                        }
                        return false;
                    case R.id.nav_payb:
                        if (!CommonUtil.isAppInstalled(context,
                                getResources().getString(R.string.PAYB_PACKAGE),
                                getResources().getString(R.string.PAYB_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.PAYB_DL_URL));
                        }
                        return false;
                    case R.id.nav_wallet:
                        if (!CommonUtil.isAppInstalled(context,
                                getResources().getString(R.string.WALLET_PACKAGE),
                                getResources().getString(R.string.WALLET_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.WALLET_DL_URL));
                        }
                        return false;
                    case R.id.nav_smat:
                        if (!CommonUtil.isAppInstalled(context,
                                getResources().getString(R.string.SMAT_PACKAGE),
                                getResources().getString(R.string.SMAT_ACTIVITY))) {
                            CommonUtil.openUrl(context, getResources().getString(R.string.SMAT_DL_URL));
                        }
                        return false;
                    case R.id.nav_question:
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_QA_URL));
                        return false;
                    case R.id.nav_otp:
                    	// startOtpFlow may finish this activity, depending on whether an OTP key
                    	// is stored.
                    	startOtpFlow(CampaignActivity.this);
                        return false;
                    case R.id.nav_chat:
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_CHAT_URL));
                        return false;
                    case R.id.nav_guide:
                        CommonUtil.openUrl(context, getResources().getString(R.string.MENU_GUIDE_URL));
                        return false;
                    case R.id.nav_agreement:
                        moveIntent.setClass(context, AgreementPrActivity.class);
                        // 利用規約から戻る時、
                        // このアクティビティに戻るため値をセットしておく
                        moveIntent.putExtra("called_from", "called_from_SlideMenu");
                        break;
                    case R.id.nav_setup:
                        moveIntent.setClass(context, SettingActivity.class);
                        break;
                    default: // その他：なにもしない
                        return false;
                }
                // Reached only for the agreement and settings items, with moveIntent already
                // pointed at its target class.
                context.startActivity(moveIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return false;
            }
        });

        // 小メニューのクリック時処理
        slidemenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Child items only close the drawer here; returning false leaves the click to the
            // list's default handling.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // スライドメニューを閉じる
                DrawerLayout layout = findViewById(R.id.campaignLayout);
                if (layout.isDrawerOpen(Gravity.START)) {
                    layout.closeDrawer(Gravity.START);
                }
                return false;
            }
        });

        // ステージ確認ボタンのリスナーを登録する
        Button weblink = findViewById(R.id.myStageButton);
        // The drawer is closed first, and then the stage-check URL is handed to
        // CommonUtil.openUrl.
        weblink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Context context = v.getContext();
                // スライドメニューを閉じる
                DrawerLayout layout = findViewById(R.id.campaignLayout);
                if (layout.isDrawerOpen(Gravity.START)) {
                    layout.closeDrawer(Gravity.START);
                }
                CommonUtil.openUrl(context, getResources().getString(R.string.MENU_CHECK_PRIVILEGE_URL));
            }
        });

        // 共通領域から情報を取得する
        ExtendedApplication app = application;
        Map<String, Object> accountData = app.accountData;
        String encryptionKey = app.encryptionKey;
        String sessionKey = app.sessionKey;

        // 顧客情報の情報表示
        final TextView userNameView = findViewById(R.id.user_name);
        final TextView userNameLabel = findViewById(R.id.user_name_label);
        // ユーザー名が画面の横幅より長い場合には省略表示にする
        userName = (String) accountData.get("USER_NAME");
        // Values in accountData are passed through HashUtil.decryptAes with the sessionKey and
        // encryptionKey pair before display. The branch, account number and stage below use the
        // same pair.
        userName = HashUtil.decryptAes(userName, sessionKey, encryptionKey);
        
        // Widths are known only after layout, so the name's maximum width is worked out in a
        // global layout callback and not right away.
        userNameLabel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LinearLayout layout = (LinearLayout) userNameView.getParent();
                        // The name may use whatever space the parent row has left once its padding
                        // and the label are taken away. For example, a row 1080 pixels wide with
                        // 32 of padding on each side and a label 200 wide gives 1080 - 32 - 32 -
                        // 200 = 816.
                        int maxWidth = layout.getWidth() - layout.getPaddingLeft()
                                - layout.getPaddingRight() - userNameLabel.getWidth();
                        userNameView.setMaxWidth(maxWidth);
                        userNameView.setText(userName);
                        // The listener removes itself after the first pass, so later layouts do
                        // not recompute the width or set the text again.
                        userNameLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // 通常口座情報の表示
        Map<String, String> normalAccountMap =
                (Map<String, String>) accountData.get("NORMAL_ACCOUNT_INFO");

        // NORMAL_ACCOUNT_INFO holds a nested map of strings. Its NORMAL_BRANCH and
        // NORMAL_ACCOUNT_NUMBER entries are decrypted and then shown.
        TextView branchView = findViewById(R.id.normal_account_branch);
        normalBranch = normalAccountMap.get("NORMAL_BRANCH");
        normalBranch = HashUtil.decryptAes(normalBranch, sessionKey, encryptionKey);
        branchView.setText(normalBranch);

        TextView accountNoView = findViewById(R.id.normal_account_no);
        normalAccountNumber = normalAccountMap.get("NORMAL_ACCOUNT_NUMBER");
        normalAccountNumber = HashUtil.decryptAes(normalAccountNumber, sessionKey, encryptionKey);
        accountNoView.setText(normalAccountNumber);

        // ステージ情報の表示
        stageName = (String) accountData.get("STAGE");
        // After decryption an empty stage string is shown as "なし" and not as a blank label.
        stageName = HashUtil.decryptAes(stageName, sessionKey, encryptionKey);
        TextView stageView = findViewById(R.id.menuMyStageText);
        // 空の場合は「なし」を表示
        stageView.setText(stageName.length() > 0 ? stageName : "なし");

        // ===============================================================================
        // ロゴ横の『お知らせ』ボタンのクリックイベント
        // ===============================================================================
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // The notice button clears the unread flag and the badge, then opens the notice
            // screen.
            @Override
            public void onClick(View v) {
                //お知らせ更新状態をfalseに更新
                final Context context = CampaignActivity.this;
                // 設定種別に応じたSharedPreferencesを取得
                SharedPreferences noticeFlg;
                // The branch taken depends only on where APPLI_INFO is declared in
                // PrefStore.PrefScope. Reordering that enum silently changes which preference file
                // is read. The switch at 305 must choose the same file as this one, or the badge
                // and the click handler will disagree.
                switch (PrefStore.PrefScope.APPLI_INFO.ordinal()) {
                    case 0:
                        noticeFlg = PreferenceManager.getDefaultSharedPreferences(context);
                        break;
                    case 1:
                        noticeFlg = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                        break;
                    case 2:
                        noticeFlg = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
                        break;
                    case 3:
                        noticeFlg = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
                        break;
                    default:
                        noticeFlg = null;
                        break;
                }
                // Boolean.valueOf returns true only for the text "true", ignoring case. A missing
                // key falls back to "" and reads as false, so the badge is left as it is.
                Boolean noticeUpdate = Boolean.valueOf(noticeFlg.getString("notice_updated", ""));
                if (noticeUpdate) {
                    ImageButton noticeButton = findViewById(R.id.noticeImageButton);
                    ImageView iv = findViewById(R.id.badgeImage);
                    iv.setVisibility(View.INVISIBLE);
                    // Storing "false" keeps the badge hidden the next time setupScreen reads this
                    // flag.
                    PathBuilder.putString(noticeFlg, "notice_updated", String.valueOf(false));
                }
                //お知らせ画面へ遷移
                Intent intent = new Intent(CampaignActivity.this, NoticeActivity.class);
                // The notice screen opens whether or not the flag was set.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };

        ImageButton noticeImageBtn = findViewById(R.id.noticeImageButton);
        noticeImageBtn.setOnClickListener(onClickListener);
        // ===============================================================================
        // お知らせのバッジ処理
        // ===============================================================================
        ImageView badgeImg = findViewById(R.id.badgeImage);
        // 設定種別に応じたSharedPreferencesを取得
        SharedPreferences noticeFlg;
        // The badge is set once, while the screen is built, from the stored flag. It changes
        // afterwards only when the notice button is clicked.
        switch (PrefStore.PrefScope.APPLI_INFO.ordinal()) {
            case 0:
                noticeFlg = PreferenceManager.getDefaultSharedPreferences(this);
                break;
            case 1:
                noticeFlg = getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                break;
            case 2:
                noticeFlg = getSharedPreferences("help_info", Context.MODE_PRIVATE);
                break;
            case 3:
                noticeFlg = getSharedPreferences("init_info", Context.MODE_PRIVATE);
                break;
            default:
                noticeFlg = null;
                break;
        }
        // As in the click handler, only a stored "true" shows the badge; any other value or a
        // missing key hides it.
        Boolean noticeUpdate = Boolean.valueOf(noticeFlg.getString("notice_updated", ""));
        if (noticeUpdate) {
            badgeImg.setVisibility(View.VISIBLE);
        } else {
            badgeImg.setVisibility(View.INVISIBLE);
        }
        CommonUtil.resetCache(this);

        // 画面タイトルの設定
        TextView titleText = findViewById(R.id.campaignTitle);

        // WebViewの設定
        final WebView campaignWebView = findViewById(R.id.campaignWebView);
        // The client is attached before loadUrl is called, so the first load's finish and error
        // callbacks already reach CampaignWebViewClient.
        campaignWebView.setWebViewClient(new CampaignWebViewClient());
        //キャッシュを利用しない
        campaignWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //javascriptの利用を許可する
        campaignWebView.getSettings().setJavaScriptEnabled(true);

        // インテントの一覧種別から処理区分を取得
        listType = currentIntent.getStringExtra("list");

        // 一覧種別で処理
        if ("campaign".equals(listType)) {
            // キャンペーンの場合
            titleText.setText(getResources().getString(R.string.CAMPAIGN_TITLE));
            // 「キャンペーン」ボタン
            ImageButton campaignBtn = findViewById(R.id.campaignButton);
            // Swapping in the second footer image and coloring the label marks the tab that is
            // currently shown. The color string is an opaque ARGB value.
            campaignBtn.setImageResource(R.drawable.footer_campagin2);
            // 「キャンペーン」文字
            TextView campaignText = findViewById(R.id.campaignText);
            campaignText.setTextColor(Color.parseColor("#FFD82B90"));
            // 「キャンペーン」のURLをセット
            campaignWebView.loadUrl(getResources().getString(R.string.WEBVIEW_CAMPAIGN_URL));
        } else if ("product".equals(listType)) {
            // 商品の場合
            titleText.setText(getResources().getString(R.string.ITEMS_TITLE));
            // 「商品」ボタン
            ImageButton productBtn = findViewById(R.id.productButton);
            productBtn.setImageResource(R.drawable.footer_product2);
            // 「商品」文字
            TextView productText = findViewById(R.id.productText);
            productText.setTextColor(Color.parseColor("#FFD82B90"));
            // 「商品」のURLをセット
            campaignWebView.loadUrl(getResources().getString(R.string.WEBVIEW_ITEMLIST_URL));
        }

        // ホームボタン
        ImageButton homeButton = findViewById(R.id.homeButton);
        // Home closes this screen. When the application's viewId is "otp", TopPrActivity is
        // started first, so the user lands on the top screen and not on whatever was underneath.
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //ワンタイムワード受信時にはトップ画面を表示した後にこの画面をfinishする
                if ("otp".equals(application.viewId)) {
                    Intent intent = new Intent(CampaignActivity.this, TopPrActivity.class);
                    startActivity(intent);
                }
                finish();
                // Zero animation ids turn off the closing transition.
                overridePendingTransition( 0, 0 );
            }
        });

        // 商品ボタン
        ImageButton productButton = findViewById(R.id.productButton);
        productButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The product button does anything only while the campaign list is shown. Pressing
                // it on the product list does nothing.
                if (listType.equals("campaign")) {
                    // getIntent()ではなくこちらを使用
                    currentIntent.putExtra("list", "product");
                    // Starting the kept intent with a new extra and then finishing this one
                    // replaces the screen without an animation, rather than stacking a second copy
                    // of it.
                    startActivity(currentIntent);
                    finish();
                    overridePendingTransition( 0, 0 );
                }
            }
        });

        // キャンペーンボタン
        ImageButton campaignButton = findViewById(R.id.campaignButton);
        campaignButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The campaign button mirrors the product button and acts only while the product
                // list is shown.
                if (listType.equals("product")) {
                    // getIntent()ではなくこちらを使用
                    currentIntent.putExtra("list", "campaign");
                    startActivity(currentIntent);
                    finish();
                    overridePendingTransition( 0, 0 );
                }
            }
        });

        // 取引履歴ボタン
        ImageButton transactionsButton = findViewById(R.id.transactionButton);
        transactionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Context context = v.getContext();
                // The transaction list is opened through CommonUtil using the clicked view's
                // context.
                CommonUtil.openTransactionList(context);
            }
        });

        // ワンタイムパスワード表示ボタン
        ImageButton otpButton = findViewById(R.id.otpButton);
        otpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The footer OTP button follows the same path as the drawer's OTP item.
            	startOtpFlow(CampaignActivity.this);
            }
        });
    }

    /**
     * ワンタイムパスワード画面へ遷移
     */
    public static void startOtpFlow( CampaignActivity context ) {
		// ワンタイムパスワード操作鍵が存在しない場合はワンタイムワード設定画面へ
		final SharedPreferences pref =
				context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
		// A missing key reads as an empty string, so a device with no stored key goes to
		// registration.
		String otpUseKey = pref.getString("otp_use_key", "");
		Intent otpIntent;
		// With no key, registration is started for a result and this screen stays open beneath it.
		// With a key, the issue screen replaces this screen at once.
		if (otpUseKey.isEmpty()) {
		    otpIntent = new Intent(context, OtpRegisterActivity.class);
			// Request code 111 must match the case in handleActivityResult, which finishes this
			// screen when registration returns RESULT_OK.
			context.startActivityForResult(otpIntent, 111);
			context.overridePendingTransition(
					R.anim.slide_in_up, R.anim.slide_out);
		}
		else {
            otpIntent = new Intent(context, OtpIssueActivity.class);
			context.startActivity(otpIntent);
			context.overridePendingTransition( 0, 0 );
			// This activity finishes right after starting the issue screen, so back from that
			// screen does not return here.
			context.finish();
		}
    }

    /**
     * 手動OTP発行リザルトハンドラ
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 111 from startOtpFlow is handled. Any other code, or a result other than
        // RESULT_OK, leaves this screen open.
        switch (requestCode) {
            case 111:
                if (RESULT_OK == resultCode) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * WebViewClientクラス
     */
    public class CampaignWebViewClient extends WebViewClient {

        /** 1度でもエラーが発生した場合は以降の更新処理を行わない */
        public boolean canUpdate = true;

        /**
         * onPageFinished is also called after a failed load, so canUpdate is what keeps an error
         * page from clearing the flag.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String campaignUrl = getResources().getString(R.string.WEBVIEW_CAMPAIGN_URL);
            // The flag is cleared only on the campaign list, when the finished URL matches the
            // campaign resource string exactly and no error has been reported on this client. A
            // redirect to a different URL leaves it set.
            if ("campaign".equals(listType) &&
                    campaignUrl.equals(url) && canUpdate) {
                // キャンペーン更新状態をfalseに更新
                PathBuilder.putString(getSharedPreferences("appli_info", Context.MODE_PRIVATE), "campaign_updated",
                        String.valueOf(false));
                CommonUtil.resetCache(CampaignActivity.this);
            }
        }

        // SDK21未満用
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload shows the system error message for any error it receives and blocks
            // later flag updates.
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 運用メッセージの表示
            MessageDialog dialog = new MessageDialog(CampaignActivity.this);
            String message = getResources().getString(R.string.system_err);
            dialog.showOtpMessage(R.array.msg_904, application.viewId, message);
            // canUpdate is never set back to true on this client, so one error stops flag updates
            // for the rest of this screen's life.
            canUpdate = false;
        }

        // SDK21(Lollipop)以上用
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            // リクエストが「メインフレームのリクエスト」の場合のエラーのみ運用メッセージ対象
            if (request.isForMainFrame()) {
                // super is not called in this overload. The framework's default implementation
                // forwards main-frame errors to the deprecated overload, and calling it would show
                // the message twice.
                MessageDialog dialog = new MessageDialog(CampaignActivity.this);
                String message = getResources().getString(R.string.system_err);
                dialog.showOtpMessage(R.array.msg_904, application.viewId, message);
            }
            // Any failing request, including a sub-resource that shows no dialog, still stops the
            // campaign flag from being cleared.
            canUpdate = false;
        }

        /**
         * WebViewでの遷移時に「Intent.ACTION_VIEW」でシステムブラウザのアプリを起動
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link followed inside the page opens in an external app. Returning true stops
            // the WebView from loading it itself. loadUrl calls from this activity do not pass
            // through here. A link that no installed app handles is not followed.
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // 開けるアプリがない
            }
            return true;
        }
    }

    /**
     * ページレジューム時処理
     */
    @Override
    public void onScreenResume() {
        // Any listType other than "campaign", including a missing extra, is reported as the
        // product list screen.
        String screenName;
        if ("campaign".equals(listType)) {
            // 『キャンペーン』
            screenName = "CampaignScreen";
        } else {
            // 『商品』
            screenName = "ProductListScreen";
        }
        // The screen name is sent to the tracker each time the screen resumes.
        tracker.trackState(this, screenName);
    }

    /**
     * ページポーズ時処理
     */
    @Override
    public void onScreenPause() {
        // Pauses the tracker created in setupScreen, as the counterpart to the trackState call in
        // onScreenResume.
        tracker.pauseLifecycle();
    }

    /**
    * 端末のバックキー処理
    */
    @Override
    public void onBackPressed() {
        // スライドメニューを閉じる
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.campaignLayout);
        // Back closes an open drawer first. Only when the drawer is already closed does it show
        // the app-exit dialog, and this screen is not finished directly here.
        if (layout.isDrawerOpen(Gravity.START)) {
            layout.closeDrawer(Gravity.START);
        } else {
            new AppliFinishDialog(this, 2).show();
        }
    }
}

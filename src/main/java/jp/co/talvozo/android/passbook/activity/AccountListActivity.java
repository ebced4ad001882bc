/*
 * Builds the account list screen from the application's shared accountData map. Encrypted values
 * are decrypted with the application's session and encryption keys, and loan and fund lists are
 * totalled by sumBalances. Each section then either shows an amount or goes through
 * hideEmptyBalance, leaving a link that opens an external URL. Housing loans, purpose loans,
 * investment trusts and foreign deposits expand in place through toggleDetails, and each click
 * listener stores the returned state back into its own state field. Investment trust rows are
 * paged by addFundDetails, which advances detailShownCount up to totalDetailCount; closing that
 * section resets the counter.
 */
package jp.co.talvozo.android.passbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.task.LifecycleTracker;

import app.passbook.handler.ForeignDepositClickListener;
import app.passbook.handler.LoanHousingClickListener;
import app.passbook.handler.LoanPurposeClickListener;

import app.common.CommonUtil;

import java.util.ArrayList;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.util.HashUtil;

/**
 * 口座一覧画面.
 */
public class AccountListActivity extends ExtendedActivity {

    /** 画面状態管理用. */
    public LifecycleTracker tracker;

    /** 住宅ローンの履歴表示状態. 1:展開可、-1:閉じる */
    public int housingState = 1;
    /** 目的ローンの履歴表示状態. 1:展開可、-1:閉じる */
    public int purposeState = 1;
    /** 投資信託の履歴表示状態. 1:展開可、-1:閉じる */
    public int investmentState = 1;
    /** 外貨預金の履歴表示状態. 1:展開可、-1:閉じる */
    public int foreignDepositState = 1;

    // 各残高の表示用文字列
    public String normalBalance = "";
    public String fixedBalance = "";
    public String installmentBalance = "";
    public String housingBalance = "";
    public String cardBalance = "";
    public String purposeBalance = "";

    /**
     * marketValueText keeps the formatted market value for display, while marketValueTotal keeps
     * the raw decrypted value that setupScreen tests with isBlank to decide whether the investment
     * section has data.
     */
    public String marketValueText = "";
    /**
     * Holds the decrypted valuation date as a yyyyMMdd string; it is reformatted only when shown.
     */
    public String gettingDate = "";
    public String marketValueTotal = "";


    // ファンドの表示件数と総件数
    public int detailShownCount = 0;
    /**
     * Works with detailShownCount above, which counts the fund rows added since the section was
     * last opened and is also the list index of the next row to add; the paging loop runs only
     * while detailShownCount is below this.
     */
    public int totalDetailCount = 0;


    /**
     * Fills every section once from application.accountData. The click listeners registered below
     * capture the local lists and views from this call, so later taps use the data read here.
     */
    @Override
    public void setupScreen(Bundle savedInstanceState) {

            // 口座一覧画面のコンテンツを取得
            setContentView(R.layout.activity_account_list);
            // onScreenPause and onScreenResume call this field directly, so it must be assigned
            // before either of them runs.
            tracker = new LifecycleTracker();

            // 閉じるボタンのイベントを設定
            ((ImageButton) findViewById(R.id.accountListCloseButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 閉じる
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out_up);
                }
            });

            // sdkContextの情報を取得
            Map<String,Object> accountData = application.accountData;

            // Every value inside these maps and lists is an encrypted string, decrypted only where
            // it is shown or summed. The casts are unchecked, so an entry of another type fails
            // with ClassCastException when it is used.
            final Map<String, String> normalAccountInfo = (Map<String, String>) accountData.get("NORMAL_ACCOUNT_INFO");       // 普通預金
            final Map<String, String> fixedAccountInfo = (Map<String, String>) accountData.get("FIXED_ACCOUNT_INFO");         // 定期預金
            final ArrayList<Map<String, String>> fundingAccountList = (ArrayList<Map<String, String>>) accountData.get("FUNDING_ACCOUNT_LIST");    // 積立投信
            final ArrayList<Map<String, String>> housingLoanList = (ArrayList<Map<String, String>>) accountData.get("HOUSINGLOAN_LIST");          // 住宅ローン
            final ArrayList<Map<String, String>> purposeLoanList = (ArrayList<Map<String, String>>) accountData.get("PURPOSELOAN_LIST");          // 目的ローン
            final ArrayList<Map<String, String>> cardLoanList = (ArrayList<Map<String, String>>) accountData.get("CARDLOAN_LIST");                // カードローン
            final ArrayList<Map<String, String>> fundList = (ArrayList<Map<String, String>>) accountData.get("TOSHIN_LIST");                     // 投資信託
            // totalDetailCount is fixed here, once per setupScreen, and addFundDetails uses it as
            // the upper bound for fund rows. A user without investment trusts may have no list.
            totalDetailCount = fundList == null ? 0 : fundList.size();
            final ArrayList<Map<String, String>> foreignDepositList = (ArrayList<Map<String, String>>) accountData.get("GAIKA_LIST");            // 外貨預金


            /************ 各残高金額を設定 ************/

            // 暗号化されたデータを復号
            String encryptionKey = application.encryptionKey;
            // Every decryptAes call in this class takes (value, sessionKey, encryptionKey) in that order,
            // with the same two application values.
            String sessionKey = application.sessionKey;

            // Kept unformatted: only its blankness decides below whether the investment section
            // shows a balance or the no-data link.
            marketValueTotal = HashUtil.decryptAes((String) accountData.get("MARKET_VALUE_TOTAL"),sessionKey,encryptionKey);  // 時価評価額

            // Balances are decrypted first and then passed to formatAmount; the display checks
            // below test the formatted string.
            normalBalance = HashUtil.decryptAes(normalAccountInfo.get("NORMAL_ACCOUNT_BALANCE"),sessionKey,encryptionKey);         // 普通預金残高
            normalBalance = CommonUtil.formatAmount(normalBalance);

            fixedBalance = HashUtil.decryptAes(fixedAccountInfo.get("FIXED_ACCOUNT_BALANCE"),sessionKey,encryptionKey);            // 定期預金残高
            fixedBalance = CommonUtil.formatAmount(fixedBalance);

            // sumBalances decrypts the named key in every entry and returns the plain-digit total,
            // or null when the list itself is absent. For example, two entries decrypting to 1000
            // and 2500 give "3500" before formatting.
            installmentBalance = sumBalances(fundingAccountList, "FUNDING_ACCOUNT_BALANCE");                              // 積立投信残高
            installmentBalance = CommonUtil.formatAmount(installmentBalance);

            housingBalance = sumBalances(housingLoanList, "H_BORROWED_BALANCE");                                          // 住宅ローン残高
            housingBalance = CommonUtil.formatAmount(housingBalance);

            purposeBalance = sumBalances(purposeLoanList, "P_BORROWED_BALANCE");                                          // 目的ローン残高
            purposeBalance = CommonUtil.formatAmount(purposeBalance);

            cardBalance = sumBalances(cardLoanList, "C_BORROWED_BALANCE");                                                // カードローン残高
            cardBalance = CommonUtil.formatAmount(cardBalance);

            // Decrypts the same MARKET_VALUE_TOTAL entry a second time, this time keeping a
            // formatted copy for display.
            marketValueText = HashUtil.decryptAes((String) accountData.get("MARKET_VALUE_TOTAL"),sessionKey,encryptionKey);         // 投資信託（時価評価額）
            marketValueText = CommonUtil.formatAmount(marketValueText);

            gettingDate = HashUtil.decryptAes((String) accountData.get("GETTING_DATE"),sessionKey,encryptionKey);                   // 時価評価取得日

            /** 流動性普通預金情報設定 */
            TextView normalBalanceView = (TextView) findViewById(R.id.fluidBalanceText);
            // Either an empty or a null formatted balance shows the ACCOUNTLIST_NONE text and
            // hides the yen unit next to it.
            if (!"".equals(normalBalance) && null != normalBalance) {
                normalBalanceView.setText(normalBalance);
            } else {
                normalBalanceView.setText(getResources().getString(R.string.ACCOUNTLIST_NONE));
                ((TextView) findViewById(R.id.fluidBalanceYenText)).setVisibility(View.GONE);   // Yenは消す
            }

            /** 定期預金情報設定 */
            TextView fixedBalanceView = (TextView) findViewById(R.id.fixedBalanceText);
            if (!"".equals(fixedBalance) && null != fixedBalance) {
                fixedBalanceView.setText(fixedBalance);
            } else {
                fixedBalanceView.setText(getResources().getString(R.string.ACCOUNTLIST_NONE));
                ((TextView) findViewById(R.id.fixedBalanceYenText)).setVisibility(View.GONE);   // Yenは消す
            }

            /** 積立投信情報設定 */
            TextView installmentBalanceView = (TextView) findViewById(R.id.installmentBalanceText);
            // 積立投信の明細がある場合のみ設定
            if (fundingAccountList == null || fundingAccountList.size() == 0) {
                // 積立投信がない場合
                ((TextView) findViewById(R.id.installmentBalanceYenText)).setVisibility(View.GONE); // 円の表示を消す
                // Both the amount and its yen unit are hidden here directly instead of through
                // hideEmptyBalance; the link is relabeled to the no-data text and gets its own URL
                // handler.
                installmentBalanceView.setVisibility(View.GONE); // 金額の表示を消す
                TextView installmentLink = (TextView) findViewById(R.id.installmentLink);
                // ラベル変更
                installmentLink.setText(getResources().getString(R.string.ACCOUNTLIST_NO_DATA));

                // 積立投信リンクのイベントを設定
                Activity self = this;
                // The handler is attached only when no funding entries exist. When entries do
                // exist, the link keeps whatever behavior the layout gives it.
                installmentLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.openUrl(self, getResources().getString(R.string.ACCOUNTLIST_INSTALLMENT_URL));
                    }
                });
            } else {
                // 積立投信の残高金額を設定
                installmentBalanceView.setText(installmentBalance);
            }

            /** 投資信託情報設定 */
            final TextView investmentBalanceTextView = (TextView) findViewById(R.id.investmentBalanceText);
            TextView investmentDateTextView = (TextView) findViewById(R.id.investmentDate);
            // "-" is the placeholder date. It is replaced only when the market value is present
            // and gettingDate is not blank.
            investmentDateTextView.setText("-");
            final ImageButton investmentBtn = (ImageButton) findViewById(R.id.investmentButton);
            // 投資信託の明細がある場合のみ設定
            if (!CommonUtil.isBlank(marketValueTotal)) {
                // 明細がある場合は金額と取得日を表示
                investmentBalanceTextView.setText(marketValueText);
                // gettingDate is parsed with the yyyyMMdd pattern and rewritten in the
                // ACCOUNTLIST_DATE_FORMAT pattern taken from resources.
                if (!CommonUtil.isBlank(gettingDate)) {
                    investmentDateTextView.setText(CommonUtil.formatDate(gettingDate, "yyyyMMdd", getResources().getString(R.string.ACCOUNTLIST_DATE_FORMAT)));
                }
                // 投資信託の詳細情報表示
                final LinearLayout investmentDetailsLayout = (LinearLayout) findViewById(R.id.investmentDetailsLayout);
                // Passed to toggleDetails as type 3, which pages it through addFundDetails instead
                // of adding every row at once.
                final ArrayList<Map<String, String>> toshinList = fundList;

                // 投資信託詳細表示時のタッチイベント設定
                final View.OnClickListener investmentButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 投資信託詳細表示・非表示処理
                        investmentState = toggleDetails(investmentBtn, investmentState,
                            investmentDetailsLayout, toshinList, 3);
                    }
                };
                // ボタンとレイアウトにリスナを設定
                ((LinearLayout) findViewById(R.id.accountListInvestmentLayout))
                    .setOnClickListener(investmentButtonListener);
                // The whole row and the button share one listener, so a tap on either flips the
                // same investmentState.
                investmentBtn.setOnClickListener(investmentButtonListener);
            } else {
                // hideEmptyBalance removes the amount, yen unit and button from the layout and
                // relabels the link. The link's click handler is attached right after.
                hideEmptyBalance(((TextView) findViewById(R.id.investmentBalanceText)),
                    ((TextView) findViewById(R.id.investmentBalanceYenText)),
                    ((TextView) findViewById(R.id.investmentLink)),
                    investmentBtn);
                // investmentLinkのイベント
                ((TextView) findViewById(R.id.investmentLink)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The outer activity is passed explicitly because inside the anonymous
                            // listener this refers to the listener.
                            CommonUtil.openUrl(AccountListActivity.this,
                                getResources().getString(R.string.ACCOUNTLIST_INVESTMENT_URL));
                        }
                    });
            }

            /** 外貨預金情報設定 */
            final TextView foreignDepositBalanceTextView =
                (TextView) findViewById(R.id.foreignDepositBalanceText);
            TextView foreignDepositBalanceYenTextView =
                (TextView) findViewById(R.id.foreignDepositBalanceYenText);
            final ImageButton foreignDeposittDetailBtn =
                (ImageButton) findViewById(R.id.foreignDepositButton);
            // ステータスフラグで表示処理分岐
            String gaikaStatus = HashUtil.decryptAes((String) accountData.get("GAIKA_STATUS_FLAG"),sessionKey,encryptionKey);              // ステータスフラグ
            int flag = -1;;
            // The decrypted status is remapped before the second switch: "0" stays 0 (hidden with
            // a link), "1" stays 1 (balance plus expandable rows), "2" becomes 3, "3" becomes 2,
            // and any other string keeps -1. Values 3 and -1 both land in the maintenance branch.
            switch (gaikaStatus) {
                case "0": flag = 0; break;
                case "1": flag = 1; break;
                case "2": flag = 3; break;
                case "3": flag = 2; break;
            }

            switch (flag) {
                // Same handling as an empty loan section: the amount, yen unit and button are
                // gone, and the link opens the foreign-deposit URL.
                case 0:
                    // 非表示
                    hideEmptyBalance(((TextView) findViewById(R.id.foreignDepositBalanceText)),
                        ((TextView) findViewById(R.id.foreignDepositBalanceYenText)),
                        ((TextView) findViewById(R.id.foreignDepositLink)),
                        foreignDeposittDetailBtn);
                    // foreignDepositLinkのイベント
                    ((TextView) findViewById(R.id.foreignDepositLink))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtil.openUrl(AccountListActivity.this,
                                    getResources().getString(R.string.ACCOUNTLIST_GAIKA_URL));
                            }
                        });
                    break;
                // The yen total is decrypted only in this branch. A blank total shows
                // ACCOUNTLIST_NONE without the yen unit, matching the per-row handling in
                // toggleDetails type 4.
                case 1:
                    // 残高・履歴ボタン表示
                    String depositYenTotal = HashUtil.decryptAes((String) accountData.get("GAIKA_YOKIN_ZANDAKA_TOTAL_YEN"),sessionKey,encryptionKey); // 外貨預金残高合計（円）
                    if (CommonUtil.isBlank(depositYenTotal)) {
                        // 残高がない場合
                        foreignDepositBalanceTextView
                            .setText(getResources().getString(R.string.ACCOUNTLIST_NONE));
                        foreignDepositBalanceYenTextView.setVisibility(View.GONE);
                    } else {
                        foreignDepositBalanceTextView
                            .setText(CommonUtil.formatAmount(depositYenTotal));
                    }
                    // 残高詳細表示
                    final LinearLayout foreignDepositDetailsLayout =
                        (LinearLayout) findViewById(R.id.foreignDepositDetailsLayout);
                    // 外貨詳細表示時のタッチイベント設定
                    final View.OnClickListener foreignDepositBtnListener =
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 外貨詳細表示・非表示処理
                                foreignDepositState = toggleDetails(
                                    foreignDeposittDetailBtn, foreignDepositState,
                                    foreignDepositDetailsLayout, foreignDepositList, 4);
                            }
                        };

                    // ボタンとレイアウトにリスナを設定
                    ((LinearLayout) findViewById(R.id.accountListForeignDepositLayout))
                        .setOnClickListener(foreignDepositBtnListener);
                    foreignDeposittDetailBtn.setOnClickListener(foreignDepositBtnListener);
                    break;
                // Shows a literal "0". The button becomes INVISIBLE rather than GONE, so it still
                // takes its space and the row keeps its alignment.
                case 2:
                    foreignDepositBalanceTextView.setText("0");
                    foreignDeposittDetailBtn.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                // Reached for status "2" and for any status string that did not match a case. It
                // shows the maintenance view and removes the amount, yen unit and button from the
                // layout.
                default:
                    // メンテナンス表示に設定
                    ((TextView) findViewById(R.id.foreignDepositMaintenance))
                        .setVisibility(View.VISIBLE);
                    foreignDepositBalanceTextView.setVisibility(View.GONE);
                    foreignDepositBalanceYenTextView.setVisibility(View.GONE);
                    foreignDeposittDetailBtn.setVisibility(View.GONE);
                    break;
            }

            /** 住宅ローン情報設定 */
            TextView housingBalanceTextView = (TextView) findViewById(R.id.housingBalanceText);
            final ImageButton housingDetailBtn = (ImageButton) findViewById(R.id.housingButton);
            // 住宅ローンの明細がある場合のみ設定
            if (housingLoanList != null && housingLoanList.size() != 0) {
                // 住宅ローンの詳細情報表示
                final LinearLayout housingDetailsLayout = (LinearLayout) findViewById(R.id.housingDetailsLayout);
                final ArrayList<Map<String, String>> housingList = housingLoanList;
                // housingBalance was already summed and formatted earlier in setupScreen. Only the
                // display happens here.
                housingBalanceTextView.setText(housingBalance);

                // 住宅ローン詳細表示時のタッチイベント設定
                final View.OnClickListener housingBtnListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 住宅ローン詳細表示・非表示処理
                        housingState = toggleDetails(housingDetailBtn, housingState,
                            housingDetailsLayout, housingList, 1);
                    }
                };
                // ボタンとレイアウトにリスナを設定
                ((LinearLayout) findViewById(R.id.accountListHousingLayout))
                    .setOnClickListener(housingBtnListener);
                housingDetailBtn.setOnClickListener(housingBtnListener);
            } else {
                hideEmptyBalance(((TextView) findViewById(R.id.housingBalanceText)),
                    ((TextView) findViewById(R.id.housingBalanceYenText)),
                    ((TextView) findViewById(R.id.housingLink)),
                    housingDetailBtn);
                // houseLinkのイベント
                ((TextView) findViewById(R.id.housingLink)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.openUrl(AccountListActivity.this, getResources().getString(R.string.ACCOUNTLIST_HOUSING_URL));
                    }
                });
            }

            /** カードローン情報設定 */
            TextView cardBalanceTextView = (TextView) findViewById(R.id.cardBalanceText);
            // Not final because no listener captures it. The card section opens a separate screen
            // instead of expanding rows in place.
            ImageButton cardDetailBtn = (ImageButton) findViewById(R.id.cardButton);
            // カードローンの明細がある場合のみ設定
            if (cardLoanList != null && cardLoanList.size() != 0) {
                // カードローンの残高金額を設定
                cardBalanceTextView.setText(cardBalance);

                // カードローン詳細表示時のタッチイベント設定
                final View.OnClickListener cardBtnListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // カードローン詳細画面へ遷移
                        Intent detailCardIntent = new Intent(AccountListActivity.this, AccountDetailCardActivity.class);
                        startActivity(detailCardIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                };
                // ボタンとレイアウトにリスナを設定
                ((LinearLayout) findViewById(R.id.accountListCardLayout))
                    .setOnClickListener(cardBtnListener);
                cardDetailBtn.setOnClickListener(cardBtnListener);
            } else {
                hideEmptyBalance(((TextView) findViewById(R.id.cardBalanceText)),
                    ((TextView) findViewById(R.id.cardBalanceYenText)),
                    ((TextView) findViewById(R.id.cardLink)),
                    cardDetailBtn);
                // cardLinkのイベント
                ((TextView) findViewById(R.id.cardLink)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.openUrl(AccountListActivity.this, getResources().getString(R.string.ACCOUNTLIST_CARD_URL));
                    }
                });
            }

            /** 目的ローン情報設定 */
            TextView purposeBalanceTextView = (TextView) findViewById(R.id.purposeBalanceText);
            final ImageButton purposeDetailBtn = (ImageButton) findViewById(R.id.purposeButton);
            // 目的ローンの明細がある場合のみ設定
            if (purposeLoanList != null && purposeLoanList.size() != 0) {
                // 目的ローンの残高金額を設定
                purposeBalanceTextView.setText(purposeBalance);
                // 目的ローンの詳細情報表示
                final LinearLayout purposeDetailsLayout = (LinearLayout) findViewById(R.id.purposeDetailsLayout);
                // Captured for the listener, which rebuilds the purpose rows from this list each
                // time the section expands.
                final ArrayList<Map<String, String>> purposeList = purposeLoanList;

                // 目的ローン詳細表示時のタッチイベント設定
                final View.OnClickListener purposeBtnListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 目的ローン詳細表示・非表示処理
                        purposeState = toggleDetails(purposeDetailBtn, purposeState,
                                purposeDetailsLayout, purposeList, 2);
                    }
                };
                // ボタンとレイアウトにリスナを設定
                ((LinearLayout) findViewById(R.id.accountListPurposeLayout))
                    .setOnClickListener(purposeBtnListener);
                purposeDetailBtn.setOnClickListener(purposeBtnListener);
            } else {
                hideEmptyBalance(((TextView) findViewById(R.id.purposeBalanceText)),
                    ((TextView) findViewById(R.id.purposeBalanceYenText)),
                    ((TextView) findViewById(R.id.purposeLink)),
                    purposeDetailBtn);
                // purposeLinkのイベント
                ((TextView) findViewById(R.id.purposeLink)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.openUrl(AccountListActivity.this, getResources().getString(R.string.ACCOUNTLIST_PURPOSE_URL));
                    }
                });
            }
        }

    // 引数のデータリストの特定の項目を足し算するメソッド
    public final String sumBalances(final ArrayList<Map<String, String>> dataList, final String keyName) {
        // 暗号化されたデータを復号して再設定する
        String indexvalue;
        String setDecryptIndexValue;

        String encryptionKey = application.encryptionKey;
        String sessionKey = application.sessionKey;
        // A null list returns null rather than "0". An empty list skips the loop and returns "0".
        if (dataList == null) {
            return null;
        } else {
            // The sum is a long, so each decrypted value must be a whole number within long range.
            long balanceSubTotal = 0;
            for (Map<String, String> data : dataList) {
                indexvalue = data.get(keyName);
                setDecryptIndexValue = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);

                // Entries whose decrypted value is null or empty are skipped and count as zero.
                // Any other value must parse as a long, or Long.valueOf throws
                // NumberFormatException.
                if (setDecryptIndexValue != null && !setDecryptIndexValue.isEmpty()) {
                    // For example, decrypted values "120000", "" and "80000" give a total of
                    // 200000.
                    balanceSubTotal += Long.valueOf(setDecryptIndexValue);
                }

            }
            // Returns digits without separators; every caller passes the result through
            // formatAmount before display.
            return String.valueOf(balanceSubTotal);
        }
    }

    // 追加表示時の件数
    public static int getDetailPageSize() {return 100;}

    // 詳細表示・非表示処理共通メソッド
    // layTypeは詳細の種別（1:住宅ローン、2:目的ローン、3:投資信託、4:外貨預金）
    public int toggleDetails(ImageButton btn, int stateFlag, LinearLayout detailLayout,
                              ArrayList<Map<String, String>> list, int layType) {

        // 詳細展開
        if (stateFlag == 1) {
            // 閉じるボタンを設定
            btn.setImageResource(R.drawable.minus);
            // 暗号化されたデータを復号して再設定する
            String indexvalue;
            String setDecryptIndexName;
            String setDecryptIndexValue;
            String encryptionKey = application.encryptionKey;
            String sessionKey = application.sessionKey;

            // layType decides which keys are decrypted and which click listener each row gets. An
            // unknown layType still switches the icon and returns -1, but adds no rows.
            if (layType == 1) {
                // 住宅ローンの詳細を画面に設定
                for (int j = 0; j < list.size(); j++) {
                    // 詳細エリアの生成
                    View detailView = this.getLayoutInflater()
                            .inflate(R.layout.account_list_detail, null);
                    // 項目名と金額を設定
                    detailView.findViewById(R.id.detail).setVisibility(View.VISIBLE);
                    // Every row inflates the shared account_list_detail layout, shows its detail
                    // part and hides its more-footer part; addFundDetails reverses this for its
                    // footer.
                    detailView.findViewById(R.id.more).setVisibility(View.GONE);
                    detailLayout.addView(detailView);

                    // Reads the product name and balance of row j. The row listener receives j,
                    // the index into the same list the section was built from.
                    indexvalue = list.get(j).get("H_LOAN_PRODUCT");
                    setDecryptIndexName = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);
                    indexvalue = list.get(j).get("H_BORROWED_BALANCE");
                    setDecryptIndexValue = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);

                    ((TextView) detailView.findViewById(R.id.detailsText)).setText(setDecryptIndexName);
                    ((TextView) detailView.findViewById(R.id.detailsBalanceText)).setText(CommonUtil.formatAmount(setDecryptIndexValue));
                    // 詳細タッチ時のリスナーを設定
                    detailView.setOnClickListener(new LoanHousingClickListener(this, j));
                }
            } else if (layType == 2) {
            // 目的ローンの詳細を画面に設定
                for (int j = 0; j < list.size(); j++) {
                    // 詳細エリアの生成
                    View detailView = this.getLayoutInflater()
                        .inflate(R.layout.account_list_detail, null);
                    // 項目名と金額を設定
                    detailView.findViewById(R.id.detail).setVisibility(View.VISIBLE);
                    detailView.findViewById(R.id.more).setVisibility(View.GONE);
                    detailLayout.addView(detailView);

                    // Same row build as the housing branch, but reading the P_ keys and using the
                    // purpose-loan listener.
                    indexvalue = list.get(j).get("P_LOAN_PRODUCT");
                    setDecryptIndexName = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);
                    indexvalue = list.get(j).get("P_BORROWED_BALANCE");
                    setDecryptIndexValue = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);

                    ((TextView) detailView.findViewById(R.id.detailsText)).setText(setDecryptIndexName);
                    ((TextView) detailView.findViewById(R.id.detailsBalanceText)).setText(CommonUtil.formatAmount(setDecryptIndexValue));
                    // 詳細タッチ時のリスナーを設定
                    detailView.setOnClickListener(new LoanPurposeClickListener(this, j));
                }
            } else if (layType == 3) {
            // 投資信託（最初は10件表示）
                addFundDetails(list, detailLayout, 10);
            } else if (layType == 4) {
            // 外貨預金
                for (int j = 0; j < list.size(); j++) {
                    // 詳細エリアの生成
                    View detailView = this.getLayoutInflater()
                        .inflate(R.layout.account_list_detail, null);
                    // 項目名と金額を設定
                    detailView.findViewById(R.id.detail).setVisibility(View.VISIBLE);
                    detailView.findViewById(R.id.more).setVisibility(View.GONE);
                    detailLayout.addView(detailView);

                    // Only the currency name and the yen-converted balance are shown per foreign
                    // deposit row.
                    indexvalue = list.get(j).get("MEISAI_TSUKA_NAME");
                    setDecryptIndexName = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);

                    ((TextView) detailView.findViewById(R.id.detailsText))
                        .setText(setDecryptIndexName);

                    // 残高（円）
                    TextView foreignDepositMoneyTextView = (TextView) detailView.findViewById(R.id.detailsBalanceText);
                    indexvalue = list.get(j).get("MEISAI_GAIKA_YOKIN_KOUZA_ZANDAKA_YEN");
                    setDecryptIndexValue  = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);

                    // A blank yen balance shows ACCOUNTLIST_NONE and hides the yen unit of this
                    // row only, leaving the other rows unchanged.
                    if (CommonUtil.isBlank(setDecryptIndexValue)) {
                        // 残高がない場合
                        foreignDepositMoneyTextView.setText(
                            getResources().getString(R.string.ACCOUNTLIST_NONE));
                        ((TextView) detailView.findViewById(R.id.detailsBalanceYenText))
                            .setVisibility(View.GONE);
                    } else {
                        foreignDepositMoneyTextView.setText(CommonUtil.formatAmount(setDecryptIndexValue));
                    }

                    // 詳細タッチ時のリスナーを設定
                    detailView.setOnClickListener(new ForeignDepositClickListener(this, j));
                }
            }
            // 次回は閉じる状態にしておく
            stateFlag = -1;

        // 詳細を閉じる
        } else if (stateFlag == -1) {
            // 展開ボタンを設定
            btn.setImageResource(R.drawable.plus);
            // Drops every row, including a fund "more" footer if one is showing. Reopening
            // therefore always rebuilds the rows from the list.
            detailLayout.removeAllViews();

            // ファンドの場合のみ件数をリセット
            if (layType == 3) {
                // Resetting lets reopening the fund section start again from the first fund with a
                // page of 10. The other types keep no counter.
                detailShownCount = 0;
            }

            // 展開可能状態に変えておく
            stateFlag = 1;
        }

        // Callers store this return value back into their state field. Changing the stateFlag
        // parameter alone would not update housingState or the others. A stateFlag other than 1 or
        // -1 comes back unchanged and no views change.
        return stateFlag;
    }

    // ファンドの詳細をページネーションする
    public final void addFundDetails(final ArrayList<Map<String, String>> list,
                                final LinearLayout detailLayout, final int pageSize) {

        // 暗号化されたデータを復号して再設定する
        String indexvalue;
        String setDecryptIndexName;
        String setDecryptIndexValue;
        String encryptionKey = application.encryptionKey;
        String sessionKey = application.sessionKey;


        // Stops after pageSize rows or when detailShownCount reaches totalDetailCount, whichever
        // comes first. For example, with 25 funds, opening adds rows 0–9 and a footer. The first
        // footer tap asks for 100 but adds only rows 10–24, and no new footer follows.
        for (int j = 0; j < pageSize && totalDetailCount > detailShownCount; j++) {
            // 詳細エリアの生成
            View detailView = this.getLayoutInflater()
                .inflate(R.layout.account_list_detail, null);
            // 項目名と金額を設定
            detailView.findViewById(R.id.detail).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.more).setVisibility(View.GONE);
            detailLayout.addView(detailView);

            // detailShownCount is used as the list index. The list must therefore hold at least
            // totalDetailCount entries, as it does when it is the same fund list whose size set
            // that count.
            indexvalue = list.get(detailShownCount).get("FUND_OFFICIAL_NAME_KANJI");    // ファンド名

            setDecryptIndexName = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);

            // ファンド名を設定
            ((TextView) detailView.findViewById(R.id.detailsText)).setText(setDecryptIndexName);

            indexvalue = list.get(detailShownCount).get("HYOKA_KINGAKU");
            setDecryptIndexValue = HashUtil.decryptAes(indexvalue,sessionKey,encryptionKey);

            ((TextView) detailView.findViewById(R.id.detailsBalanceText)).setText(CommonUtil.formatAmount(setDecryptIndexValue));

            // 詳細タッチ時のリスナーを設定
            final int position = detailShownCount;
            // The row index goes into a final local because detailShownCount keeps changing. The
            // listener sends it as a String extra named position.
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                        AccountListActivity.this, InvestmentDetailActivity.class);
                    intent.putExtra("position", String.valueOf(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // 詳細表示カウント
            detailShownCount++;
        }

        // フッター生成
        if (totalDetailCount > detailShownCount) {
            // フッター
            View moreView = this.getLayoutInflater().inflate(R.layout.account_list_detail, null);
            // The footer uses the same row layout, with only the more part visible and no amount.
            moreView.findViewById(R.id.detail).setVisibility(View.GONE);
            moreView.findViewById(R.id.more).setVisibility(View.VISIBLE);
            detailLayout.addView(moreView);
            // Tapping the footer removes it and appends the next page. addFundDetails then adds a
            // fresh footer only if funds still remain, so at most one footer exists at a time.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // フッターを除去
                    detailLayout.removeView(v);
                    // 積み増し
                    addFundDetails(list, detailLayout, getDetailPageSize());
                }
            });
        }
    }


    @Override
    public void onScreenPause() {
        // Pauses the tracker created in setupScreen.
        tracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        // Reports the screen under the name AccountBalanceScreen each time it resumes.
        tracker.trackState(this, "AccountBalanceScreen");
    }

    /**
     * データが空の箇所を隠す.
     */
    public final void hideEmptyBalance(TextView valueTextView, TextView valueYenTextView,
                                  TextView linkTextView, ImageButton btn) {
        // GONE removes the views from the layout entirely. The link view stays visible, showing
        // the no-data label; each caller attaches the link's URL handler itself.
        valueTextView.setVisibility(View.GONE);
        valueYenTextView.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        linkTextView.setText(getResources().getString(R.string.ACCOUNTLIST_NO_DATA));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the close button's steps and returns true to consume the event. Any
        // other key returns false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // バックキーの反応
            // 閉じる
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out_up);
            return true;
        }
        return false;
    }
}

/*
 * Drives the account-list detail screens, the transaction list with its review prompt and the memo
 * screen under Robolectric, and compares every shown value with the relay's seeded data for
 * LoginTest.CONTRACT. Each test logs in first through LoginTest.loggedIn. The helpers open a
 * screen and store it in the shared screen field, and text reads views from whichever screen was
 * stored last, so a helper that opens a screen must run before text is used. Expected strings are
 * rebuilt from the raw seed fields with amount and date. Memo tests also keep the top screen in
 * top, because memo results are handed back to it and its month tab is read afterwards.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.screen.DetailListFragment;
import jp.co.talvozo.android.passbook.activity.AccountDetailActivity;
import jp.co.talvozo.android.passbook.activity.AccountDetailCardActivity;
import jp.co.talvozo.android.passbook.activity.AccountListActivity;
import jp.co.talvozo.android.passbook.activity.DetailSideActivity;
import jp.co.talvozo.android.passbook.activity.ForeignDepositDetailActivity;
import jp.co.talvozo.android.passbook.activity.InvestmentDetailActivity;
import jp.co.talvozo.android.passbook.activity.MemoActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;

/** Account detail screens, the transaction list with its review prompt, and memo editing. */
public class DetailMemoTest extends AppTest {

    /**
     * The screen most recently opened by a helper; text looks its views up here, so it must be
     * reassigned whenever a test moves on to another screen.
     */
    Activity screen;

    /**
     * Reads the account data of the seeded contract afresh on each call, so a test sees the
     * relay's current values rather than ones taken earlier.
     */
    JSONObject account() {
        return relay.contract(LoginTest.CONTRACT).account;
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the stored screen has no such view.
     */
    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A plain amount as shown: thousands separators on the integer part, the fraction kept. */
    static String amount(String plain) {
        // The limit of 2 keeps everything after the first dot as one fraction: "1234567.89" splits
        // into "1234567" and "89" and is shown as "1,234,567.89", while a value without a dot
        // yields one part and no fraction; an empty string fails in parseLong, which is why
        // callers test isEmpty first.
        String[] parts = plain.split("\\.", 2);
        return String.format("%,d", Long.parseLong(parts[0])) + (parts.length > 1 ? "." + parts[1] : "");
    }

    static String date(String value, String from, String to) throws Exception {
        // The single M and d of a target pattern drop leading zeros, so month 03 shows as 3, while
        // MM and dd keep them.
        return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(value));
    }

    /** Opens the screen the account list starts on a tap of a row (section expanded first when given). */
    <T extends Activity> T fromAccountList(Class<T> detail, int expandButton, int rows, int row) {
        // Each call opens a fresh account list, so an earlier detail screen does not have to be
        // closed before the next tap.
        AccountListActivity list = open(AccountListActivity.class, new Intent(app, AccountListActivity.class));
        // For a section button this expands its rows so the row views exist; the card passes its
        // own button here.
        list.findViewById(expandButton).performClick();
        (rows == 0 ? list.findViewById(R.id.cardButton) : ((LinearLayout) list.findViewById(rows)).getChildAt(row)).performClick();
        // nextScreen returns the intent the tap started for the given class, and open builds the
        // detail from it, so the detail sees the extras the list put in, such as loan_detail or
        // position.
        T opened = open(detail, nextScreen(detail));
        screen = opened;
        return opened;
    }

    /** Back button and the hardware Back key both close the screen with RESULT_CANCELED. */
    void backCloses(Activity detail, int button) {
        // The result code must read RESULT_CANCELED, which is also what an activity that finishes
        // without calling setResult reports.
        detail.findViewById(button).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void loanDetailsShowTheChosenHousingAndPurposeLoan() throws Exception {
        LoginTest.loggedIn(this);
        JSONObject housing = account().getJSONArray("HOUSINGLOAN_LIST").getJSONObject(0);
        AccountDetailActivity detail = fromAccountList(AccountDetailActivity.class, R.id.housingButton, R.id.housingDetailsLayout, 0);
        // The list tells the shared loan detail screen which loan type to show through this extra.
        assertEquals("housing", detail.getIntent().getStringExtra("loan_detail"));
        assertEquals(housing.getString("H_LOAN_PRODUCT"), text(R.id.loanNameText));
        assertEquals(amount(housing.getString("H_BORROWED_BALANCE")), text(R.id.accountDetailText));
        assertEquals(amount(housing.getString("H_LOAN_AMOUNT")), text(R.id.loanText));
        assertEquals(date(housing.getString("H_LOAN_DATE"), "yyyyMMdd", "yyyy年M月d日"), text(R.id.loanDateText));
        assertEquals(date(housing.getString("H_LAST_PAYMENT_DATE"), "yyyyMMdd", "yyyy年M月d日"), text(R.id.lastRepaymentDateText));
        assertEquals(housing.getString("H_INTEREST_RATE_TYPE"), text(R.id.typeText));
        assertEquals(housing.getString("H_LOAN_RATE"), text(R.id.rateText));
        assertEquals(amount(housing.getString("H_MONTHLY_REPAYMENT_AMOUNT")), text(R.id.monthlyRepaymentText));
        assertEquals(housing.getString("H_MONTHLY_REPAYMENT_DATE"), text(R.id.monthlyRepaymentDateText));
        assertEquals(amount(housing.getString("H_INCREASE_REPAYMENT_AMOUNT")), text(R.id.increaseRepaymentText));
        assertEquals(housing.getString("H_INCREASE_REPAYMENT_MONTH"), text(R.id.increaseRepaymentDateText));
        // With an increased repayment present, its yen unit is shown next to the amount.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.increaseRepaymentYenText).getVisibility());
        backCloses(detail, R.id.accountDetailBackButton);

        // the purpose loan of the seed has no increased repayment: "-" without its unit
        JSONObject purpose = account().getJSONArray("PURPOSELOAN_LIST").getJSONObject(0);
        detail = fromAccountList(AccountDetailActivity.class, R.id.purposeButton, R.id.purposeDetailsLayout, 0);
        assertEquals(purpose.getString("P_LOAN_PRODUCT"), text(R.id.loanNameText));
        assertEquals(amount(purpose.getString("P_BORROWED_BALANCE")), text(R.id.accountDetailText));
        assertEquals(date(purpose.getString("P_LOAN_DATE"), "yyyyMMdd", "yyyy年M月d日"), text(R.id.loanDateText));
        assertEquals(purpose.getString("P_LOAN_RATE"), text(R.id.rateText));
        // Guards the premise of the checks below: this seed field is empty, so the screen must
        // fall back to "-".
        assertEquals("", purpose.getString("P_INCREASE_REPAYMENT_AMOUNT"));
        assertEquals("-", text(R.id.increaseRepaymentText));
        assertEquals(View.GONE, detail.findViewById(R.id.increaseRepaymentYenText).getVisibility());
        assertEquals("-", text(R.id.increaseRepaymentDateText));
        // onKeyDown returns true when the screen consumes the Back key itself and finishes.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cardForeignDepositAndFundDetailsShowTheChosenRow() throws Exception {
        LoginTest.loggedIn(this);
        JSONObject card = account().getJSONArray("CARDLOAN_LIST").getJSONObject(0);
        // Card loans have no row list: rows 0 makes the card button itself the view that is
        // tapped.
        Activity detail = fromAccountList(AccountDetailCardActivity.class, R.id.cardButton, 0, 0);
        assertEquals(amount(card.getString("C_BORROWED_BALANCE")), text(R.id.accountDetailCardText));
        assertEquals(amount(card.getString("C_LOAN_AMOUNT")), text(R.id.extremeAmountText));
        assertEquals(card.getString("C_LOAN_RATE"), text(R.id.cardLoanRateText));
        assertEquals(card.getString("C_REPAYMENT_METHOD"), text(R.id.methodText));
        backCloses(detail, R.id.accountDetailCardBackButton);

        // the second currency
        JSONObject gaika = account().getJSONArray("GAIKA_LIST").getJSONObject(1);
        // Row 1 of the foreign deposit rows maps to GAIKA_LIST entry 1, passed on as the string
        // extra position.
        detail = fromAccountList(ForeignDepositDetailActivity.class, R.id.foreignDepositButton, R.id.foreignDepositDetailsLayout, 1);
        assertEquals("1", detail.getIntent().getStringExtra("position"));
        assertEquals(gaika.getString("MEISAI_TSUKA_NAME"), text(R.id.tsukaNameText));
        // The rate time carries seconds in the seed, but the screen shows only hours and minutes.
        assertEquals(date(gaika.getString("MEISAI_KAWASE_RATE_TIME"), "yyyyMMddHHmmss", "yyyy/MM/dd HH:mm"), text(R.id.kawaseRateTime));
        assertEquals(amount(gaika.getString("MEISAI_GAIKA_YOKIN_KOUZA_ZANDAKA")), text(R.id.gaikaZandaka));
        assertEquals(amount(gaika.getString("MEISAI_GAIKA_YOKIN_KOUZA_ZANDAKA_YEN")), text(R.id.gaikaZandakaYen));
        assertEquals(amount(gaika.getString("MEISAI_GAIKA_FUTSU_YOKIN_KOUZA_ZANDAKA")), text(R.id.gaikaFutsuZandaka));
        assertEquals(amount(gaika.getString("MEISAI_GAIKA_TEIKI_YOKIN_KOUZA_ZANDAKA_YEN")), text(R.id.gaikaTeikiZandakaYen));
        assertEquals(amount(gaika.getString("MEISAI_AVR_AZUKEIRE_KAWASE_RATE")), text(R.id.avrAzukeireKawaseRate));
        assertEquals(amount(gaika.getString("MEISAI_KAWASE_RATE")), text(R.id.kawaseRate));
        assertEquals(amount(gaika.getString("MEISAI_HYOUKA_SONEKI")), text(R.id.hyokaSoneki));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.yenHyokaSoneki).getVisibility());
        backCloses(detail, R.id.back);

        // the second fund (a loss)
        JSONObject fund = account().getJSONArray("TOSHIN_LIST").getJSONObject(1);
        detail = fromAccountList(InvestmentDetailActivity.class, R.id.investmentButton, R.id.investmentDetailsLayout, 1);
        assertEquals(fund.getString("FUND_OFFICIAL_NAME_KANJI"), text(R.id.name));
        // The valuation date is the account-wide GETTING_DATE, not a field of the fund.
        assertEquals(date(account().getString("GETTING_DATE"), "yyyyMMdd", "yyyy/MM/dd"), text(R.id.getDate));
        assertEquals(amount(fund.getString("HYOKA_KINGAKU")), text(R.id.evaluationAmount));
        assertEquals(amount(fund.getString("HYOKA_KINGAKU")), text(R.id.detailEvaluationAmount));
        assertEquals(amount(fund.getString("ZANDAKA_KUTISU")), text(R.id.balanceNumber));
        assertEquals(amount(fund.getString("KOBETSU_GANPON")), text(R.id.principal));
        assertEquals(amount(fund.getString("SHUTOKU_TANKA")), text(R.id.acquisitionUnitPrice));
        assertEquals(amount(fund.getString("KIJYUN_KAGAKU")), text(R.id.basePrice));
        assertEquals(amount(fund.getString("KAIYAKU_KAGAKU")), text(R.id.cancellationPrice));
        // The seed value's first character, its sign, is dropped before formatting and a minus put
        // back in front, so the separators fall after the sign, e.g. "-1234" becomes "-1,234".
        assertEquals("-" + amount(fund.getString("HYOKA_SONEKI").substring(1)), text(R.id.valuationGainLoss));
        backCloses(detail, R.id.back);
    }

    /** The review dialog the transaction list showed as it opened, or null. */
    static AlertDialog reviewShown(AlertDialog before) {
        // Robolectric keeps only the latest created dialog; comparing it with the one seen before
        // tells a new prompt from a leftover, and isShowing excludes one already dismissed.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    DetailSideActivity transactions() {
        // Every call opens a new list, and each opening is a fresh chance for the review prompt to
        // appear.
        DetailSideActivity list = open(DetailSideActivity.class, new Intent(app, DetailSideActivity.class));
        screen = list;
        return list;
    }

    @Test
    public void transactionListShowsEveryRowAndADatabaseFailureShowsMsg903() throws Exception {
        LoginTest.loggedIn(this);
        // With the flag at "0" no review dialog can appear, so the only dialog later in this test
        // is the error.
        app.reviewUseFlg = "0"; // no review prompt in the way
        DetailSideActivity list = transactions();
        List<JSONObject> statement = relay.contract(LoginTest.CONTRACT).statement;
        ListView rows = list.findViewById(R.id.detailSideList);
        // One adapter row per statement entry, with no grouping or filtering.
        assertEquals(statement.size(), rows.getAdapter().getCount());
        for (int i = 0; i < statement.size(); i++) {
            // newest first
            JSONObject expected = statement.get(statement.size() - 1 - i);
            // Asking the adapter with no convertView inflates each row, including rows the
            // ListView has not laid out.
            View row = rows.getAdapter().getView(i, null, rows);
            // A row is either a deposit or a payment: an empty DEPOSIT_AMOUNT means the payment
            // column holds the amount and the deposit column is blank.
            String deposit = expected.getString("DEPOSIT_AMOUNT");
            assertEquals(date(expected.getString("TORIHIKI_DATE"), "yyyyMMdd", "yyyy/MM/dd"), ((TextView) row.findViewById(R.id.date)).getText().toString());
            assertEquals(expected.getString("TORIHIKI_DETAIL"), ((TextView) row.findViewById(R.id.tranContents)).getText().toString());
            assertEquals(deposit.isEmpty() ? "" : amount(deposit), ((TextView) row.findViewById(R.id.deposit)).getText().toString());
            assertEquals(deposit.isEmpty() ? amount(expected.getString("PAYMENT_AMOUNT")) : "", ((TextView) row.findViewById(R.id.payment)).getText().toString());
            assertEquals(amount(expected.getString("BALANCE")), ((TextView) row.findViewById(R.id.balance)).getText().toString());
        }
        // Both the close button and Back must finish the list; a new list is opened for the Back
        // check because the first one has already finished.
        list.findViewById(R.id.accountListCloseButton).performClick();
        assertTrue(list.isFinishing());
        list = transactions();
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(list.isFinishing());

        // a database that isn't this session's
        app.randomValue = "another session";
        // The list must be opened after randomValue changes, since the check happens as it opens.
        list = transactions();
        assertEquals(message(R.array.msg_903, app.getString(R.string.dataupdate)), text(dialog()));
        // After the failure no rows from the database are shown.
        assertEquals(0, ((ListView) list.findViewById(R.id.detailSideList)).getAdapter().getCount());
    }

    @Test
    public void reviewPromptShowsWhenDueAndItsButtons() throws Exception {
        LoginTest.loggedIn(this);
        // the version data turned reviews on with an interval; the server's date is kept
        assertEquals("1", app.reviewUseFlg);
        assertEquals("30", app.reviewDayIntervals);
        // A one-minute tolerance allows for the time the login itself took.
        assertTrue(Math.abs(app.lastActiveDate.getTime() - System.currentTimeMillis()) < 60000);

        transactions();
        // Passing null accepts any showing dialog, so the first opening after login must prompt.
        AlertDialog review = reviewShown(null);
        // The prompt's message is the second entry of msg_051.
        assertEquals(app.getResources().getStringArray(R.array.msg_051)[1], shadowOf(review).getMessage());
        // Showing the prompt stores the day of lastActiveDate as yyyyMMdd under review_show_date,
        // and the interval is counted from that day.
        String today = new SimpleDateFormat("yyyyMMdd").format(app.lastActiveDate);
        assertEquals(today, app.getSharedPreferences("init_info", 0).getString("review_show_date", ""));
        // The negative button only closes the prompt; no activity, such as the store page, may
        // start.
        press(review, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(review.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // not again before the interval has passed, again on its last day
        transactions();
        // Still the same day as the stored date, so no new dialog.
        assertEquals(null, reviewShown(review));
        // 29 days back is inside the 30-day interval and shows nothing, while 30 days back shows
        // the prompt, so it appears once the gap reaches reviewDayIntervals.
        shownDaysAgo(29);
        transactions();
        assertEquals(null, reviewShown(review));
        shownDaysAgo(30);
        transactions();
        AlertDialog again = reviewShown(review);
        // Showing again overwrites review_show_date with today, which restarts the interval.
        assertEquals(today, app.getSharedPreferences("init_info", 0).getString("review_show_date", ""));
        press(again, AlertDialog.BUTTON_POSITIVE);
        // browsed must yield the STORE_REVIEW_URL string after the positive button.
        assertEquals(app.getString(R.string.STORE_REVIEW_URL), browsed());

        shownDaysAgo(31);
        transactions();
        AlertDialog third = reviewShown(again);
        // The dismissal that follows a cancel is handled on the main looper, so it is idled before
        // the check.
        third.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(third.isShowing());

        // reviews turned off by the version data: never shown
        relay.setVersion("review_use_flg", "0");
        // Logging in again with passcode 2580 reloads the version data, which now carries
        // review_use_flg "0".
        LoginTest.type(LoginTest.passcodeScreen(this), "2580");
        nextScreen(TopPrActivity.class);
        // Removing the stored show date leaves only the flag to keep the prompt away.
        app.getSharedPreferences("init_info", 0).edit().remove("review_show_date").commit();
        transactions();
        assertEquals(null, reviewShown(third));
    }

    void shownDaysAgo(int days) {
        // Counts back from lastActiveDate rather than the device clock, because that date is what
        // the interval is measured against; Calendar.add carries across month and year ends.
        Calendar shown = Calendar.getInstance();
        shown.setTime(app.lastActiveDate);
        shown.add(Calendar.DATE, -days);
        app.getSharedPreferences("init_info", 0).edit()
                .putString("review_show_date", new SimpleDateFormat("yyyyMMdd").format(shown.getTime())).commit();
    }

    /**
     * The top screen that memo results go back to, set from loggedIn or from a reopened
     * TopPrActivity.
     */
    TopPrActivity top;

    /** The list of the month tab shown on the top screen. */
    DetailListFragment shownMonth() {
        ViewPager pager = top.findViewById(R.id.listViewpager);
        // Idling lets the pager create its fragments before the adapter is asked for the current
        // page.
        ShadowLooper.idleMainLooper();
        return (DetailListFragment) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
    }

    String shownMemo(int row) {
        // The row view is inflated fresh from the fragment's adapter, so it reflects the adapter's
        // current data and not a recycled view.
        ListView rows = shownMonth().getView().findViewById(R.id.list);
        return ((TextView) shownMonth().adapter.getView(row, null, rows).findViewById(R.id.listMemoText)).getText().toString();
    }

    /** Taps a row of the shown month and opens the memo screen it starts. */
    ActivityController<MemoActivity> memoScreen(int row) {
        ListView rows = shownMonth().getView().findViewById(R.id.list);
        // Passing the row as both position and id goes through the list's item-click listener as a
        // tap would.
        rows.performItemClick(null, row, row);
        Intent request = nextScreen(MemoActivity.class);
        // The top screen starts the memo for a result with request code 500; receiveResult in
        // returnToTop finds this request again by its intent.
        assertEquals(500, shadowOf(top).getNextStartedActivityForResult().requestCode);
        // setup runs create, start, resume and visible, so the views and any stored memo are
        // loaded before the test reads them.
        ActivityController<MemoActivity> memo = Robolectric.buildActivity(MemoActivity.class, request).setup();
        screen = memo.get();
        return memo;
    }

    /** Hands the memo screen's result back to the top screen. */
    void returnToTop(MemoActivity memo) {
        // The memo screen must have finished, as saving, × and Back all do, before its result is
        // delivered.
        assertTrue(memo.isFinishing());
        // Passing the memo's own starting intent lets Robolectric match the pending request and
        // call the top screen's onActivityResult with the memo's code and data.
        shadowOf(top).receiveResult(memo.getIntent(), shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
    }

    /** The statement rows of the newest month, newest first. */
    List<JSONObject> newestMonth() {
        List<JSONObject> statement = relay.contract(LoginTest.CONTRACT).statement;
        // The first six characters, yyyyMM, of the last statement entry's date select the month;
        // the last entry is taken as the newest.
        String month = statement.get(statement.size() - 1).optString("TORIHIKI_DATE").substring(0, 6);
        List<JSONObject> rows = new ArrayList<>();
        // Walking backwards gives newest first, matching the row order on screen.
        for (int i = statement.size() - 1; i >= 0; i--) {
            if (statement.get(i).optString("TORIHIKI_DATE").startsWith(month)) {
                rows.add(statement.get(i));
            }
        }
        return rows;
    }

    @Test
    public void memoSavedShowsInItsRowAndCancelKeepsIt() throws Exception {
        top = LoginTest.loggedIn(this);
        // Row 1 rather than 0 checks that the tapped index reaches the matching statement entry.
        JSONObject row = newestMonth().get(1);
        MemoActivity memo = memoScreen(1).get();
        assertEquals(date(row.getString("TORIHIKI_DATE"), "yyyyMMdd", "yyyy年M月d日"), text(R.id.memo_date));
        assertEquals(row.getString("TORIHIKI_DETAIL"), text(R.id.memo_outline));
        // The memo screen shows one amount: the deposit if present, otherwise the payment.
        String paid = row.getString("DEPOSIT_AMOUNT").isEmpty() ? row.getString("PAYMENT_AMOUNT") : row.getString("DEPOSIT_AMOUNT");
        assertEquals(amount(paid), text(R.id.memo_amount));
        assertEquals(amount(row.getString("BALANCE")), text(R.id.memo_balance_amount));
        assertEquals("", text(R.id.memo_category));

        // category from the picker, memo typed in the editor, each confirmed on its bar
        memo.findViewById(R.id.memo_category_btn).performClick();
        ((NumberPicker) memo.findViewById(R.id.categoryPicker)).setValue(2);
        // The shared okButton confirms whichever bar is open: the picker here, the editor below.
        memo.findViewById(R.id.okButton).performClick();
        // Picker value 2 maps to index 2 of MEMO_EDIT_CATEGORY_LIST.
        String category = app.getResources().getStringArray(R.array.MEMO_EDIT_CATEGORY_LIST)[2];
        assertEquals(category, text(R.id.memo_category));
        memo.findViewById(R.id.memo_btn).performClick();
        ((EditText) memo.findViewById(R.id.memo)).setText("ランチ代");
        memo.findViewById(R.id.okButton).performClick();
        // The save button is visible again once the editor has closed.
        assertEquals(View.VISIBLE, memo.findViewById(R.id.memo_positive_button).getVisibility());
        memo.findViewById(R.id.memo_positive_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(memo).getResultCode());
        returnToTop(memo);
        // After the result is handled, the tapped row of the month list shows the saved memo.
        assertEquals("ランチ代", shownMemo(1));

        // after the top screen is rebuilt, and on the memo screen opened again
        top = open(TopPrActivity.class, new Intent(app, TopPrActivity.class));
        // A rebuilt top screen reads the memo back from storage, so this proves it was stored and
        // not only held in the old list.
        assertEquals("ランチ代", shownMemo(1));
        memo = memoScreen(1).get();
        assertEquals(category, text(R.id.memo_category));
        assertEquals("ランチ代", text(R.id.memo));

        // changes left with × or Back are not kept
        memo.findViewById(R.id.memo_category_btn).performClick();
        // Tapping the category button on a row that has a category clears it at once.
        assertEquals("", text(R.id.memo_category));
        memo.findViewById(R.id.memo_btn).performClick();
        memo.findViewById(R.id.memo_btn).performClick();
        ((EditText) memo.findViewById(R.id.memo)).setText("別のメモ");
        memo.findViewById(R.id.okButton).performClick();
        // memo_close is the × button; it must finish with RESULT_CANCELED.
        memo.findViewById(R.id.memo_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(memo).getResultCode());
        returnToTop(memo);
        // Neither the cleared category nor the new text was kept.
        assertEquals("ランチ代", shownMemo(1));
        memo = memoScreen(1).get();
        ((EditText) memo.findViewById(R.id.memo)).setText("");
        // Back, with the text cleared, must also discard the change.
        memo.onBackPressed();
        returnToTop(memo);
        memo = memoScreen(1).get();
        assertEquals(category, text(R.id.memo_category));
        assertEquals("ランチ代", text(R.id.memo));
        top = open(TopPrActivity.class, new Intent(app, TopPrActivity.class));
        assertEquals("ランチ代", shownMemo(1));

        // saved again: the stored memo is replaced, the deleted category stays empty
        memo = memoScreen(1).get();
        memo.findViewById(R.id.memo_category_btn).performClick();
        ((EditText) memo.findViewById(R.id.memo)).setText("夕食代");
        memo.findViewById(R.id.layout_memo).performClick();
        memo.findViewById(R.id.memo_positive_button).performClick();
        returnToTop(memo);
        // Saving again replaces the stored memo of that row.
        assertEquals("夕食代", shownMemo(1));
        memoScreen(1);
        // The category cleared before saving stays empty.
        assertEquals("", text(R.id.memo_category));
        assertEquals("夕食代", text(R.id.memo));
    }

    @Test
    public void editorWithFocusReopensAfterTheBackground() {
        top = LoginTest.loggedIn(this);
        ActivityController<MemoActivity> controller = memoScreen(0);
        MemoActivity memo = controller.get();
        InputMethodManager keyboard = memo.getSystemService(InputMethodManager.class);
        // Opening the editor raises the soft keyboard.
        memo.findViewById(R.id.memo_btn).performClick();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        controller.pause().stop();
        // Hiding the keyboard while the screen is stopped acts out the system dropping it in the
        // background; the screen must raise it again on resume because the editor is still open.
        keyboard.hideSoftInputFromWindow(memo.findViewById(R.id.memo).getWindowToken(), 0);
        controller.restart().start().resume();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The save button stays hidden while the editor is open.
        assertEquals(View.GONE, memo.findViewById(R.id.memo_positive_button).getVisibility());

        // the editor closed: the screen comes back as it was left
        memo.findViewById(R.id.okButton).performClick();
        // Closing the editor hides the keyboard.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        controller.pause().stop().restart().start().resume();
        // With the editor closed, coming back from the background must not raise the keyboard
        // again.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(View.VISIBLE, memo.findViewById(R.id.memo_positive_button).getVisibility());
    }
}

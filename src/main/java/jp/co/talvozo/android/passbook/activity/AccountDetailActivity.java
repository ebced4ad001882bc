/*
 * Shows the details of one housing or purpose loan chosen by the caller. setupScreen reads the
 * loan_detail and position extras and picks the matching list from the shared application account
 * data. It decrypts each field of that entry with the application's session and encryption keys,
 * then formats the values and writes them into the layout. Empty or missing values show "-" and
 * hide their unit labels. The back button and the hardware back key both close the screen with
 * RESULT_CANCELED and a slide transition. The tracker is paused on pause and, on resume, reports a
 * screen name chosen from loanDetailType.
 */
package jp.co.talvozo.android.passbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.net.task.LifecycleTracker;

import app.common.CommonUtil;

import java.util.ArrayList;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.util.HashUtil;

public class AccountDetailActivity extends ExtendedActivity
{
	/**
	 * Created in setupScreen and used by onScreenPause and onScreenResume, so those two rely on
	 * setupScreen having run first.
	 */
	public LifecycleTracker tracker;

	/**
	 * Decrypted values of the selected loan. They stay empty when no entry matches, and
	 * setupScreen overwrites amounts and dates with their formatted text.
	 */
	public String loanProduct = "";
	public String borrowedBalance = "";
	public String loanAmount = "";
	public String loanDate = "";
	public String lastPaymentDate = "";
	public String interestRateType = "";
	public String loanRate = "";
	public String monthlyRepaymentAmount = "";
	public String monthlyRepaymentDate = "";
	public String increaseRepaymentAmount = "";
	public String increaseRepaymentMonth = "";
	/**
	 * Holds the loan_detail extra and is read again in onScreenResume; if it is still null there,
	 * the purpose-loan screen name is tracked.
	 */
	public String loanDetailType;

	@Override
	public void setupScreen(Bundle savedInstanceState) {

		setContentView(R.layout.activity_account_detail);
		tracker = new LifecycleTracker();

		Intent intent = getIntent();
		String encryptionKey = application.encryptionKey;
		String sessionKey = application.sessionKey;
		Map<String, Object> accountData = application.accountData;
		// The position extra arrives as a string, so Integer.valueOf throws NumberFormatException
		// if it is missing or not a decimal integer; for example "2" selects the third entry.
		int position = Integer.valueOf(intent.getStringExtra("position"));

		// Assigns and tests loanDetailType in one step. Any value other than housing or purpose
		// leaves every field empty, so every row shows "-".
		if ("housing".equals(loanDetailType = intent.getStringExtra("loan_detail"))) {

			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> accountList = (ArrayList<Map<String, Object>>) accountData.get("HOUSINGLOAN_LIST");
			// A position past the end is skipped: a list of size 2 with position 2 keeps the empty
			// defaults.
			if(accountList != null && accountList.size() > position ){

				Map<String, Object> loanList = accountList.get(position);

				// Each H_ key is decrypted with the same session and encryption keys; the purpose
				// branch follows the same order with P_ keys.
				loanProduct = HashUtil.decryptAes((String)loanList.get("H_LOAN_PRODUCT"), sessionKey, encryptionKey);
				borrowedBalance = HashUtil.decryptAes((String)loanList.get("H_BORROWED_BALANCE"), sessionKey, encryptionKey);
				loanAmount = HashUtil.decryptAes((String)loanList.get("H_LOAN_AMOUNT"), sessionKey, encryptionKey);
				loanDate = HashUtil.decryptAes((String)loanList.get("H_LOAN_DATE"), sessionKey, encryptionKey);
				lastPaymentDate = HashUtil.decryptAes((String)loanList.get("H_LAST_PAYMENT_DATE"), sessionKey, encryptionKey);
				interestRateType = HashUtil.decryptAes((String)loanList.get("H_INTEREST_RATE_TYPE"), sessionKey, encryptionKey);
				loanRate = HashUtil.decryptAes((String)loanList.get("H_LOAN_RATE"), sessionKey, encryptionKey);
				monthlyRepaymentAmount = HashUtil.decryptAes((String)loanList.get("H_MONTHLY_REPAYMENT_AMOUNT"), sessionKey, encryptionKey);
				monthlyRepaymentDate = HashUtil.decryptAes((String)loanList.get("H_MONTHLY_REPAYMENT_DATE"), sessionKey, encryptionKey);
				increaseRepaymentAmount = HashUtil.decryptAes((String)loanList.get("H_INCREASE_REPAYMENT_AMOUNT"), sessionKey, encryptionKey);
				increaseRepaymentMonth = HashUtil.decryptAes((String)loanList.get("H_INCREASE_REPAYMENT_MONTH"), sessionKey, encryptionKey);

			}
		} else if ("purpose".equals(loanDetailType)) {

			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> accountList = (ArrayList<Map<String, Object>>) accountData.get("PURPOSELOAN_LIST");
			if(accountList != null && accountList.size() > position ){

				Map<String, Object> loanList = accountList.get(position);

				loanProduct = HashUtil.decryptAes((String)loanList.get("P_LOAN_PRODUCT"), sessionKey, encryptionKey);
				borrowedBalance = HashUtil.decryptAes((String)loanList.get("P_BORROWED_BALANCE"), sessionKey, encryptionKey);
				loanAmount = HashUtil.decryptAes((String)loanList.get("P_LOAN_AMOUNT"), sessionKey, encryptionKey);
				loanDate = HashUtil.decryptAes((String)loanList.get("P_LOAN_DATE"), sessionKey, encryptionKey);
				lastPaymentDate = HashUtil.decryptAes((String)loanList.get("P_LAST_PAYMENT_DATE"), sessionKey, encryptionKey);
				interestRateType = HashUtil.decryptAes((String)loanList.get("P_INTEREST_RATE_TYPE"), sessionKey, encryptionKey);
				loanRate = HashUtil.decryptAes((String)loanList.get("P_LOAN_RATE"), sessionKey, encryptionKey);
				monthlyRepaymentAmount = HashUtil.decryptAes((String)loanList.get("P_MONTHLY_REPAYMENT_AMOUNT"), sessionKey, encryptionKey);
				monthlyRepaymentDate = HashUtil.decryptAes((String)loanList.get("P_MONTHLY_REPAYMENT_DATE"), sessionKey, encryptionKey);
				increaseRepaymentAmount = HashUtil.decryptAes((String)loanList.get("P_INCREASE_REPAYMENT_AMOUNT"), sessionKey, encryptionKey);
				increaseRepaymentMonth = HashUtil.decryptAes((String)loanList.get("P_INCREASE_REPAYMENT_MONTH"), sessionKey, encryptionKey);
			}
		}

		TextView loanNameText = (TextView) findViewById(R.id.loanNameText);
		loanNameText.setText(loanProduct);

		TextView accountDetailText = (TextView) findViewById(R.id.accountDetailText);
		// Amount rows follow one pattern: non-empty text is passed through CommonUtil.formatAmount
		// and shown, otherwise "-" is shown and the adjacent yen label is hidden.
		if(borrowedBalance != null && ! borrowedBalance.isEmpty()) {

			borrowedBalance = CommonUtil.formatAmount(borrowedBalance);
			accountDetailText.setText(borrowedBalance);

		} else {
			accountDetailText.setText("-");
			TextView loanDetailYenText = (TextView) findViewById(R.id.loanDetailYenLabel);
			loanDetailYenText.setVisibility(View.GONE);
		}

		TextView loanText = (TextView) findViewById(R.id.loanText);
		if(loanAmount != null && ! loanAmount.isEmpty()) {

			loanAmount = CommonUtil.formatAmount(loanAmount);
			loanText.setText(loanAmount);

		} else {
			loanText.setText("-");
			TextView loanYenText = (TextView) findViewById(R.id.loanYenLabel);
			loanYenText.setVisibility(View.GONE);
		}

		TextView loanDateText = (TextView) findViewById(R.id.loanDateText);
		if(loanDate != null && ! loanDate.isEmpty()) {

			// Dates are passed both patterns from string resources, source pattern first. Date
			// rows have no unit label to hide when empty.
			loanDate = CommonUtil.formatDate(loanDate, getResources().getString(R.string.ACCOUNTDETAIL_DATE_FROM_FORMAT), getResources().getString(R.string.ACCOUNTDETAIL_DATE_FORMAT));
			loanDateText.setText(loanDate);

		} else {
			loanDateText.setText("-");
		}

		TextView lastRepaymentDateText = (TextView) findViewById(R.id.lastRepaymentDateText);
		if(lastPaymentDate != null && ! lastPaymentDate.isEmpty()) {

			lastPaymentDate = CommonUtil.formatDate(lastPaymentDate, getResources().getString(R.string.ACCOUNTDETAIL_DATE_FROM_FORMAT), getResources().getString(R.string.ACCOUNTDETAIL_DATE_FORMAT));
			lastRepaymentDateText.setText(lastPaymentDate);

		} else {
			lastRepaymentDateText.setText("-");
		}

		TextView typeText = (TextView) findViewById(R.id.typeText);
		// The interest rate type is shown as decrypted, without formatting.
		if(interestRateType != null && ! interestRateType.isEmpty()) {
			typeText.setText(interestRateType);
		} else {
			typeText.setText("-");
		}

		TextView rateText = (TextView) findViewById(R.id.rateText);

		// The rate is shown unformatted; when it is empty, both the per-year and percent labels
		// are hidden.
		if(loanRate != null && ! loanRate.isEmpty()) {
			rateText.setText(loanRate);
		} else {

			rateText.setText("-");
			TextView rateYearText = (TextView) findViewById(R.id.loanInterestRateYearLabel);
			rateYearText.setVisibility(View.GONE);
			TextView rateParcentText = (TextView) findViewById(R.id.loanInterestRatePercentLabel);
			rateParcentText.setVisibility(View.GONE);

		}

		TextView monthlyRepaymentText = (TextView) findViewById(R.id.monthlyRepaymentText);
		if(monthlyRepaymentAmount != null && ! monthlyRepaymentAmount.isEmpty()) {

			monthlyRepaymentAmount = CommonUtil.formatAmount(monthlyRepaymentAmount);
			monthlyRepaymentText.setText(monthlyRepaymentAmount);

		} else {
			monthlyRepaymentText.setText("-");
			TextView monthlyRepaymentYenText = (TextView) findViewById(R.id.manthlyRepaymentYenText);
			monthlyRepaymentYenText.setVisibility(View.GONE);
		}

		TextView monthlyRepaymentDateText = (TextView) findViewById(R.id.monthlyRepaymentDateText);
		// The repayment day is shown as decrypted, and its day label is hidden when empty.
		if(monthlyRepaymentDate != null && ! monthlyRepaymentDate.isEmpty()) {
			monthlyRepaymentDateText.setText(monthlyRepaymentDate);
		} else {
			monthlyRepaymentDateText.setText("-");
			TextView monthlyRepaymentDateDayText = (TextView) findViewById(R.id.manthlyRepaymentDayText);
			monthlyRepaymentDateDayText.setVisibility(View.GONE);
		}

		TextView increaseRepaymentText = (TextView) findViewById(R.id.increaseRepaymentText);
		if(increaseRepaymentAmount != null && ! increaseRepaymentAmount.isEmpty()) {
			increaseRepaymentAmount = CommonUtil.formatAmount(increaseRepaymentAmount);
			increaseRepaymentText.setText(increaseRepaymentAmount);
		} else {
			increaseRepaymentText.setText("-");
			TextView increaseRepaymentRateText = (TextView) findViewById(R.id.increaseRepaymentYenText);
			increaseRepaymentRateText.setVisibility(View.GONE);
		}

		TextView increaseRepaymentDateText = (TextView) findViewById(R.id.increaseRepaymentDateText);
		// The increase repayment month is shown as decrypted and has no label to hide.
		if(increaseRepaymentMonth != null && ! increaseRepaymentMonth.isEmpty()) {
			increaseRepaymentDateText.setText(increaseRepaymentMonth);
		} else {
			increaseRepaymentDateText.setText("-");
		}

		/* 戻る */
		ImageButton accountDetailBackButton = (ImageButton) findViewById(R.id.accountDetailBackButton);
		accountDetailBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// overridePendingTransition called right after finish replaces the default exit
				// animation with a slide to the right.
				setResult(Activity.RESULT_CANCELED);
				AccountDetailActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void onScreenPause() {
		tracker.pauseLifecycle();
	}

	@Override
	public void onScreenResume() {
		// A null or unrecognised loanDetailType falls through to the purpose-loan screen name.
		if ("housing".equals(loanDetailType)) {
			tracker.trackState(this, "House-Loan_DetailsScreen");
		} else {
			tracker.trackState(this, "Purpose-Loan_DetailsScreen");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Mirrors the on-screen back button; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			AccountDetailActivity.this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}

		// Other keys return false without calling super, so the default Activity key handling does
		// not run for them.
		return false;
	}
}

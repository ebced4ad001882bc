/*
 * Shows the details of the first card loan in the shared application account data. setupScreen
 * decrypts four fields of that entry with the application's session and encryption keys, formats
 * the amounts, and fills the layout. Null or empty values show "-" and hide their unit labels. The
 * back button and the back key close the screen with RESULT_CANCELED and a slide transition. The
 * tracker is paused on pause and reports a fixed screen name on resume.
 */
package jp.co.talvozo.android.passbook.activity;

import android.app.Activity;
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

public class AccountDetailCardActivity extends ExtendedActivity
{
	public LifecycleTracker tracker;

	public String borrowedBalance = "";
	public String loanAmount = "";
	public String loanRate = "";
	public String repaymentMethod = "";

	@Override
	public void setupScreen(Bundle savedInstanceState) {

		setContentView(R.layout.activity_account_detail_card);
		tracker = new LifecycleTracker();

		String encryptionKey = application.encryptionKey;
		String sessionKey = application.sessionKey;
		Map<String, Object> accountData = application.accountData;

		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> accountList = (ArrayList<Map<String, Object>>) accountData.get("CARDLOAN_LIST");
		// Only entry 0 is read, so a non-null CARDLOAN_LIST must hold at least one entry. A null
		// list leaves all four fields empty, and every row shows "-".
		if(accountList != null){

			Map<String, Object> loanList =  accountList.get(0);

			borrowedBalance = HashUtil.decryptAes((String)loanList.get("C_BORROWED_BALANCE"), sessionKey, encryptionKey);
			loanAmount = HashUtil.decryptAes((String)loanList.get("C_LOAN_AMOUNT"), sessionKey, encryptionKey);
			loanRate = HashUtil.decryptAes((String)loanList.get("C_LOAN_RATE"), sessionKey, encryptionKey);
			repaymentMethod = HashUtil.decryptAes((String)loanList.get("C_REPAYMENT_METHOD"), sessionKey, encryptionKey);

		}

		TextView accountDetailCardText = (TextView) findViewById(R.id.accountDetailCardText);
		// Both amounts go through CommonUtil.formatAmount; when a value is empty, the yen label
		// beside it is hidden.
		if(borrowedBalance != null && ! borrowedBalance.isEmpty()) {

			borrowedBalance = CommonUtil.formatAmount(borrowedBalance);
			accountDetailCardText.setText(borrowedBalance);

		} else {
			accountDetailCardText.setText("-");
			TextView loanDetailCardYenText = (TextView) findViewById(R.id.loanDetailCardYenLabel);
			loanDetailCardYenText.setVisibility(View.GONE);
		}

		TextView extremeAmountText = (TextView) findViewById(R.id.extremeAmountText);
		if(loanAmount != null && ! loanAmount.isEmpty()) {
			loanAmount = CommonUtil.formatAmount(loanAmount);
			extremeAmountText.setText(loanAmount);
		} else {
			extremeAmountText.setText("-");
			TextView extremeAmountYenText = (TextView) findViewById(R.id.extremeAmountYenLabel);
			extremeAmountYenText.setVisibility(View.GONE);
		}

		TextView cardLoanRateText = (TextView) findViewById(R.id.cardLoanRateText);
		// The rate is shown unformatted; when it is empty, both the per-year and percent labels
		// are hidden.
		if(loanRate != null && ! loanRate.isEmpty()) {
			cardLoanRateText.setText(loanRate);
		} else {
			cardLoanRateText.setText("-");
			TextView cardLoanRateTextYearText = (TextView) findViewById(R.id.cardLoanInterestRateYearLabel);
			cardLoanRateTextYearText.setVisibility(View.GONE);
			TextView cardLoanRatePercentText = (TextView) findViewById(R.id.cardLoanInterestRatePercentLabel);
			cardLoanRatePercentText.setVisibility(View.GONE);
		}

		TextView methodText = (TextView) findViewById(R.id.methodText);
		// The repayment method is shown as decrypted and has no label to hide.
		if(repaymentMethod != null && ! repaymentMethod.isEmpty()) {
			methodText.setText(repaymentMethod);
		} else {
			methodText.setText("-");
		}

		/* 戻る */
		ImageButton accountDetailCardBackButton = (ImageButton) findViewById(R.id.accountDetailCardBackButton);
		accountDetailCardBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// overridePendingTransition called right after finish swaps the default exit
				// animation for a slide to the right.
				setResult(Activity.RESULT_CANCELED);
				AccountDetailCardActivity.this.finish();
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
		tracker.trackState(this, "Card-Loan_DetailsScreen");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same close path as the back button; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			AccountDetailCardActivity.this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}

		return false;
	}
}

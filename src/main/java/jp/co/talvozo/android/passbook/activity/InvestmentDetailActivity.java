/*
 * Displays the details of one investment-trust holding. setupScreen takes the map at the
 * "position" index of TOSHIN_LIST in the application's accountData, decrypts its fields with the
 * session and encryption keys, and writes them to the layout. The acquisition date is reformatted
 * from yyyyMMdd before display. Each amount goes through showAmountRow, which shows "-" and hides
 * the unit view for a blank value. The back button and the back key both finish with
 * RESULT_CANCELED and the same slide animation, while the tracker reports pause and resume.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.common.CommonUtil;

import app.net.task.LifecycleTracker;

import java.util.ArrayList;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.util.HashUtil;

/**
 * Shows one entry of TOSHIN_LIST, picked by the "position" extra. Values are decrypted with the
 * application's sessionKey and encryptionKey.
 */
public class InvestmentDetailActivity extends ExtendedActivity {
	/**
	 * Assigned in setupScreen and used by onScreenPause and onScreenResume, so it is null until
	 * setupScreen has run.
	 */
	public LifecycleTracker tracker ;

	// ファンド名
	public String fundName = "";
	// 取得年月日
	public String gettingDate = "";
	// 評価金額
	public String evaluationAmount = "";
	// 残高口数
	public String balanceNumber = "";
	// 個別元本
	public String principal = "";
	// 取得単価
	public String acquisitionUnitPrice = "";
	// 基準価格
	public String basePrice = "";
	// 解約価格
	public String cancellationPrice = "";
	// 評価金額
	public String detailEvaluationAmount = "";
	// 評価損益
	public String valuationGainLoss = "";

	@Override
	public void setupScreen(Bundle savedInstanceState) {
		setContentView(R.layout.activity_investment_detail);
		tracker = new LifecycleTracker();

		final Intent intent = getIntent();
		final Map<String, Object> accountData = application.accountData;
		final String encryptionKey = application.encryptionKey;
		final String sessionKey = application.sessionKey;
		// Integer.valueOf is unboxed to int here. A missing or non-numeric extra throws
		// NumberFormatException, and the number must index into TOSHIN_LIST.
		final int position = Integer.valueOf(intent.getStringExtra("position"));

		// ポジションに対応した投資信託データの取得
		final ArrayList<Map<String, String>> toshinList = (ArrayList<Map<String, String>>) accountData
				.get("TOSHIN_LIST");

		// If the list counts as empty, all fields stay "", so the fund name is empty and every
		// amount row below shows "-".
		if (!CommonUtil.isEmptyList(toshinList)) {
			final Map<String, String> investmentMap = toshinList.get(position);
			fundName         = HashUtil.decryptAes(investmentMap.get("FUND_OFFICIAL_NAME_KANJI"), sessionKey, encryptionKey);
			// The date comes from accountData, not from the fund's map, so every fund shows the
			// same date.
			gettingDate      = HashUtil.decryptAes((String) accountData.get("GETTING_DATE"), sessionKey, encryptionKey);
			evaluationAmount = HashUtil.decryptAes(investmentMap.get("HYOKA_KINGAKU"), sessionKey, encryptionKey);
			balanceNumber    = HashUtil.decryptAes(investmentMap.get("ZANDAKA_KUTISU"), sessionKey, encryptionKey);
			principal        = HashUtil.decryptAes(investmentMap.get("KOBETSU_GANPON"), sessionKey, encryptionKey);
			acquisitionUnitPrice = HashUtil.decryptAes(investmentMap.get("SHUTOKU_TANKA"), sessionKey, encryptionKey);
			basePrice = HashUtil.decryptAes(investmentMap.get("KIJYUN_KAGAKU"), sessionKey, encryptionKey);
			cancellationPrice = HashUtil.decryptAes(investmentMap.get("KAIYAKU_KAGAKU"), sessionKey, encryptionKey);
			// The detail row repeats the evaluation amount, and no separate key is read for it.
			detailEvaluationAmount = evaluationAmount;
			valuationGainLoss = HashUtil.decryptAes(investmentMap.get("HYOKA_SONEKI"), sessionKey, encryptionKey);
		}

		final TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(fundName);

		gettingDate = CommonUtil.formatDate(gettingDate,
				"yyyyMMdd", getResources().getString(R.string.INVESTMENT_DETAIL_DATE_FORMAT));
		final TextView dayView = (TextView) findViewById(R.id.getDate);
		// Preset to "-" so that a blank formatted date still shows a placeholder.
		dayView.setText("-");
		if (!CommonUtil.isBlank(gettingDate)) {
			dayView.setText(gettingDate);
		}

		showAmountRow(evaluationAmount, R.id.evaluationAmount, R.id.yenEvaluationAmount);
		showAmountRow(balanceNumber, R.id.balanceNumber, R.id.kuchiBalanceNumber);
		showAmountRow(principal, R.id.principal, R.id.yenPrincipal);
		showAmountRow(acquisitionUnitPrice, R.id.acquisitionUnitPrice, R.id.yenAcquisitionUnitPrice);
		showAmountRow(basePrice, R.id.basePrice, R.id.yenBasePrice);
		showAmountRow(cancellationPrice, R.id.cancellationPrice, R.id.yenCancellationPrice);
		showAmountRow(detailEvaluationAmount, R.id.detailEvaluationAmount, R.id.yenDetailEvaluationAmount);
		showAmountRow(valuationGainLoss, R.id.valuationGainLoss, R.id.yenValuationGainLoss);
		// 戻る
		final ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				setResult(RESULT_CANCELED);
				finish();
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
		tracker.trackState(this, "Investment_DetailsScreen");
	}

	/**
	 * A blank value shows "-" and hides the yanRow unit view. Otherwise the part before the first
	 * dot is formatted by CommonUtil.formatAmount and the later dot-separated parts are appended
	 * as they are, so "100.5" yields formatAmount("100") + ".5". Unlike the foreign-deposit
	 * version, this non-blank path leaves the unit view's visibility untouched.
	 */
	public final void showAmountRow(final String accountNumber, final int nameRow, final int yanRow) {
		final TextView nameView = (TextView) findViewById(nameRow);
		final TextView yanView = (TextView) findViewById(yanRow);
		if (CommonUtil.isBlank(accountNumber)) {

			nameView.setText("-");
			yanView.setVisibility(View.GONE);

		} else {

			final String[] arr = accountNumber.split("\\.");

			final StringBuilder strbuild = new StringBuilder(CommonUtil.formatAmount(arr[0]));
			for (int j = 1; j < arr.length; j++) {

				strbuild.append(".");
				strbuild.append(arr[j]);

			}
			nameView.setText(strbuild.toString());
		}
	}

	/**
	 * 戻るキー押下時に画面を閉じる<br>
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Consumes only the back key; other keys return false and skip the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

			return true;

		}
		return false;

	}
}

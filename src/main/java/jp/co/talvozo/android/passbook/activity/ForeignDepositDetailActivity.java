/*
 * Displays the details of one foreign-currency holding. setupScreen takes the map at the
 * "position" index of GAIKA_LIST in the application's accountData, decrypts each field into the
 * public String fields, and writes them to the layout's text views. Amounts go through
 * showAmountRow, which groups the integer part and reveals the paired unit view. The back button
 * and the back key both cancel the screen with the same slide animation, and the tracker created
 * in setupScreen reports pause and resume.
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
 * Shows one entry of GAIKA_LIST, picked by the "position" extra. Each field is stored encrypted
 * and decrypted with the application's sessionKey and encryptionKey.
 */
public class ForeignDepositDetailActivity extends ExtendedActivity {
	/**
	 * Assigned in setupScreen and used by onScreenPause and onScreenResume, so it is null until
	 * setupScreen has run.
	 */
	public LifecycleTracker tracker;

	// 通貨名
	public String currencyName = "";
	// 外貨預金口座残高
	public String foreignBalance = "";
	/**
	 * Yen counterpart of foreignBalance, read from the matching _YEN key; the two yen fields below
	 * pair with their foreign fields the same way.
	 */
	public String yenBalance = "";
	// 外貨普通預金口座残高
	public String ordinaryForeignBalance = "";
	public String ordinaryYenBalance = "";
	// 外貨定期預金口座残高
	public String termForeignBalance = "";
	public String termYenBalance = "";
	// 平均預入為替レート
	public String averageRemittanceRate = "";
	// 為替レート
	public String exchangeRate = "";
	// 評価損益
	public String valuationGainLoss = "";
	// 為替情報日時
	public String exchangeRateTime = "";

	@Override
	public void setupScreen(Bundle savedInstanceState) {
		setContentView(R.layout.activity_foreign_deposit_detail);
		tracker = new LifecycleTracker();

		final Intent intent = getIntent();
		final Map<String, Object> accountData = application.accountData;
		final String encryptionKey = application.encryptionKey;
		final String sessionKey = application.sessionKey;
		// Integer.parseInt throws NumberFormatException if the extra is missing or not numeric,
		// and the number must also be a valid index into GAIKA_LIST.
		final int position = Integer.parseInt(intent.getStringExtra("position"));

		// ポジションに対応した通貨データの取得
		final ArrayList<Map<String, String>> gaikaList = (ArrayList<Map<String, String>>) accountData
				.get("GAIKA_LIST");

		// When the list counts as empty, every field keeps its "" default, so the name view gets
		// empty text and showAmountRow below changes nothing.
		if (!CommonUtil.isEmptyList(gaikaList)) {
			// get throws IndexOutOfBoundsException when position falls outside the list.
			final Map<String, String> gaikaMap = gaikaList.get(position);

			// 数値の平文を取得
			currencyName         = HashUtil.decryptAes(gaikaMap.get("MEISAI_TSUKA_NAME"), sessionKey, encryptionKey);
			foreignBalance       = HashUtil.decryptAes(gaikaMap.get("MEISAI_GAIKA_YOKIN_KOUZA_ZANDAKA"), sessionKey, encryptionKey);
			yenBalance           = HashUtil.decryptAes(gaikaMap.get("MEISAI_GAIKA_YOKIN_KOUZA_ZANDAKA_YEN"), sessionKey, encryptionKey);
			ordinaryForeignBalance       = HashUtil.decryptAes(gaikaMap.get("MEISAI_GAIKA_FUTSU_YOKIN_KOUZA_ZANDAKA"), sessionKey, encryptionKey);
			ordinaryYenBalance           = HashUtil.decryptAes(gaikaMap.get("MEISAI_GAIKA_FUTSU_YOKIN_KOUZA_ZANDAKA_YEN"), sessionKey, encryptionKey);
			termForeignBalance   = HashUtil.decryptAes(gaikaMap.get("MEISAI_GAIKA_TEIKI_YOKIN_KOUZA_ZANDAKA"), sessionKey, encryptionKey);
			termYenBalance       = HashUtil.decryptAes(gaikaMap.get("MEISAI_GAIKA_TEIKI_YOKIN_KOUZA_ZANDAKA_YEN"), sessionKey, encryptionKey);
			averageRemittanceRate  = HashUtil.decryptAes(gaikaMap.get("MEISAI_AVR_AZUKEIRE_KAWASE_RATE"), sessionKey, encryptionKey);
			exchangeRate         = HashUtil.decryptAes(gaikaMap.get("MEISAI_KAWASE_RATE"), sessionKey, encryptionKey);
			valuationGainLoss    = HashUtil.decryptAes(gaikaMap.get("MEISAI_HYOUKA_SONEKI"), sessionKey, encryptionKey);
			exchangeRateTime = HashUtil.decryptAes(gaikaMap.get("MEISAI_KAWASE_RATE_TIME"), sessionKey, encryptionKey);
		}

		// 通貨名
		final TextView nameView = (TextView) findViewById(R.id.tsukaNameText);
		nameView.setText(currencyName);

		// 為替情報日時フォーマット
		exchangeRateTime = CommonUtil.formatDate(exchangeRateTime,
				"yyyyMMddHHmmss", getResources().getString(R.string.GAIKA_DETAIL_DATE_FORMAT));
		final TextView rateView = (TextView) findViewById(R.id.kawaseRateTime);
		// On a blank formatted result, kawaseRateTime keeps whatever text the layout gave it.
		if (!CommonUtil.isBlank(exchangeRateTime)) {
			rateView.setText(exchangeRateTime);
		}

		// データ表示
		showAmountRow(foreignBalance, R.id.gaikaZandaka, R.id.dollarGaikaZandaka);
		// Each call pairs one value with its text view and the unit view beside it, and a blank
		// value leaves both views in their layout state.
		showAmountRow(yenBalance, R.id.gaikaZandakaYen, R.id.yenGaikaZandakaYen);
		showAmountRow(ordinaryForeignBalance, R.id.gaikaFutsuZandaka, R.id.dollarGaikaFutsuZandaka);
		showAmountRow(ordinaryYenBalance, R.id.gaikaFutsuZandakaYen, R.id.yenGaikaFutsuZandakaYen);
		showAmountRow(termForeignBalance, R.id.gaikaTeikiZandaka, R.id.dollarGaikaTeikiZandaka);
		showAmountRow(termYenBalance, R.id.gaikaTeikiZandakaYen, R.id.yenGaikaTeikiZandakaYen);
		showAmountRow(averageRemittanceRate, R.id.avrAzukeireKawaseRate, R.id.yenAvrAzukeireKawaseRate);
		showAmountRow(exchangeRate, R.id.kawaseRate, R.id.yenKawaseRate);
		showAmountRow(valuationGainLoss, R.id.hyokaSoneki, R.id.yenHyokaSoneki);
		// 戻る
		final ImageButton back = (ImageButton) findViewById(R.id.back);
		// The back button and the back key share the same exit: cancel the result, finish, then
		// apply the slide animations to the closing transition.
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
		tracker.trackState(this, "Foreign-Deposit_DetailsScreen");

	}

	/**
	 * Writes the value into the nameRow view and makes the yanRow view visible. The part before
	 * the first dot goes through CommonUtil.formatAmount, and any later dot-separated parts are
	 * reattached unchanged, so "1234.56" becomes formatAmount("1234") + ".56". A blank value skips
	 * both steps.
	 */
	public final void showAmountRow(final String accountNumber, final int nameRow, final int yanRow) {
		final TextView nameView = (TextView) findViewById(nameRow);
		final TextView yanView = (TextView) findViewById(yanRow);
		if (!CommonUtil.isBlank(accountNumber)) {

			final String[] arr = accountNumber.split("\\.");

			final StringBuilder strbuild = new StringBuilder(CommonUtil.formatAmount(arr[0]));
			for (int j = 1; j < arr.length; j++) {
				strbuild.append(".");
				strbuild.append(arr[j]);
			}
			nameView.setText(strbuild.toString());
			yanView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 戻るキー押下時に画面を閉じる<br>
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Consumes only the back key; every other key returns false without reaching the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

			return true;

		}
		return false;

	}
}

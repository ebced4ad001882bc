/*
 * Forwards its launch intent's extras to SplashPrActivity with FLAG_ACTIVITY_CLEAR_TOP, which
 * clears activities above an existing splash instance, then finishes itself so it leaves no entry
 * behind.
 */
package jp.co.talvozo.android.passbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Description:SplashPrActivityへ遷移するためのダミーActivity
 */
public class CallSplashActivity extends Activity {

	// region onCreate
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent toSplash = getIntent();
        Intent jumpToSplash = new Intent(this, SplashPrActivity.class);
        jumpToSplash.putExtras(toSplash);
        jumpToSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(jumpToSplash);
        finish();
    }
	
	// endregion
	
}

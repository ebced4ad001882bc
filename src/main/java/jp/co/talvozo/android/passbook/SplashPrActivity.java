/*
 * Forwards launches to the splash screen in the activity package. It copies every incoming extra,
 * adds KEY_REQUEST set to 999, clears any activities above an existing instance, and then finishes
 * itself.
 */
package jp.co.talvozo.android.passbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 旧スプラッシュ画面。受け取ったインテントを activity.SplashPrActivity へ引き継ぐ
 */
@Deprecated
public class SplashPrActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // 受け取ったインテントの内容を引き継いで新しいスプラッシュ画面を起動する
        Intent activityIntent = new Intent(this, jp.co.talvozo.android.passbook.activity.SplashPrActivity.class);
        activityIntent.putExtras(intent);
        activityIntent.putExtra("KEY_REQUEST", 999);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
        // Finishing keeps this forwarding screen off the back stack.
        this.finish();
    }
}

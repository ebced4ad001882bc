/*
 * Opens the foreign deposit detail screen for one row of the account list. Each instance keeps the
 * activity and the row position it was built with. A click passes that position on in an Intent
 * and starts the detail screen with a slide-in-from-the-right animation.
 */
package app.passbook.handler;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.AccountListActivity;
import jp.co.talvozo.android.passbook.activity.ForeignDepositDetailActivity;

/**
 * 外貨預金情報クリックリスナ
 */
public class ForeignDepositClickListener implements OnClickListener {
    /** running activity */
    public final AccountListActivity activity;
    /** account info position */
    public final int position;
    
    /**
     * Constructor
     * @param activity running activity
     * @param position detail info position
     */
    public ForeignDepositClickListener(AccountListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForeignDepositDetailActivity.class);
        // The position travels as a String, not an int, so the detail screen has to read it as a
        // string extra; for row 3 the extra holds "3".
        intent.putExtra("position", String.valueOf(position));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

/*
 * Opens the account detail screen for a purpose loan row of the account list. The Intent carries
 * the marker "purpose" and the row position, and the new screen slides in from the right.
 */
package app.passbook.handler;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.AccountDetailActivity;
import jp.co.talvozo.android.passbook.activity.AccountListActivity;

/**
 * ローン詳細（目的別）クリックリスナ
 */
public class LoanPurposeClickListener implements OnClickListener {
    /** running activity */
    public final AccountListActivity activity;
    /** account info position */
    public final int position;
    
    /**
     * Constructor
     * @param activity running activity
     * @param position detail info position
     */
    public LoanPurposeClickListener(AccountListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }
    
    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AccountDetailActivity.class);
        // The value of this extra is the only difference between the Intent built here and the one
        // LoanHousingClickListener builds, which sends "housing".
        intent.putExtra("loan_detail", "purpose");
        // Sent as a String, not an int: for row 2 the extra holds "2".
        intent.putExtra("position", String.valueOf(position));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

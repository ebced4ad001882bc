package app.passbook.handler;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import jp.co.talvozo.android.passbook.activity.FirstRegisterPrActivity;

/**
 * メール連絡希望選択クリックリスナ
 */
public class EnableOptionClickListener implements OnClickListener {
    /** running activity */
    public final FirstRegisterPrActivity activity;
    /** select icon */
    public final ImageView firstIcon;
    /** non-select icon */
    public final ImageView secondIcon;
    
    /**
     * Constructor
     * @param activity running activity
     * @param firstIcon select icon
     * @param secondIcon non-select icon
     */
    public EnableOptionClickListener(FirstRegisterPrActivity activity,
            ImageView firstIcon,
            ImageView secondIcon) {
        this.activity = activity;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
    }
    
    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Both flags are set on every tap so the two choices stay exclusive;
        // DisableOptionClickListener sets the opposite pair.
        activity.mailCheckSelected = true;
        activity.mailCheckNoSelected = false;
        // The icons are redrawn to match the flags: the first shows selected and the second is
        // cleared.
        FirstRegisterPrActivity.setCheckboxImage(activity, firstIcon, true);
        FirstRegisterPrActivity.setCheckboxImage(activity, secondIcon, false);
    }
}

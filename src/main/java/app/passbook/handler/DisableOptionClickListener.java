package app.passbook.handler;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import jp.co.talvozo.android.passbook.activity.FirstRegisterPrActivity;

/**
 * メール連絡希望未選択クリックリスナ
 */
public class DisableOptionClickListener implements OnClickListener {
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
    public DisableOptionClickListener(FirstRegisterPrActivity activity,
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
        // EnableOptionClickListener sets the opposite pair.
        activity.mailCheckSelected = false;
        activity.mailCheckNoSelected = true;
        // The icons are redrawn to match the flags: the first is cleared and the second shows
        // selected.
        FirstRegisterPrActivity.setCheckboxImage(activity, firstIcon, false);
        FirstRegisterPrActivity.setCheckboxImage(activity, secondIcon, true);
    }
}

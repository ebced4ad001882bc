/*
 * Cancels an edit on the memo screen. It puts the buttons back into their normal state and resets
 * the text field to the last saved memoText, which drops whatever was typed since that save.
 */
package app.passbook.handler;

import android.view.View;
import android.view.View.OnClickListener;

import jp.co.talvozo.android.passbook.activity.MemoActivity;

/**
 * カテゴリ選択キャンセルクリックリスナ
 */
public class MemoCancelListener implements OnClickListener {
    /** running activity */
    public final MemoActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public MemoCancelListener(MemoActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        activity.restoreButtons();
        activity.memoEditText.setText(activity.memoText);
    }
}

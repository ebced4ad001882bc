/*
 * Puts the last saved memoText back into the memo field, which discards unsaved typing, and then
 * hides the keyboard; unlike MemoCancelListener it does not call restoreButtons.
 */
package app.passbook.handler;

import android.view.View;
import android.view.View.OnClickListener;

import jp.co.talvozo.android.passbook.activity.MemoActivity;

/**
 * カテゴリメモ未保存復元リスナ
 */
public class MemoRestoreListener implements OnClickListener {
    /** running activity */
    public final MemoActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public MemoRestoreListener(MemoActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        activity.memoEditText.setText(activity.memoText);
        activity.hideKeyboard();
    }
}

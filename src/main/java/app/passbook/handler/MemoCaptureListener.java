/*
 * Leaves memo editing through MemoActivity.leaveMemoEditor and then stores the field's current
 * text in memoText. MemoCancelListener and MemoRestoreListener later put that saved value back
 * into the field.
 */
package app.passbook.handler;

import android.view.View;
import android.view.View.OnClickListener;

import jp.co.talvozo.android.passbook.activity.MemoActivity;

/**
 * カテゴリ・メモ保存クリックリスナ
 */
public class MemoCaptureListener implements OnClickListener {
    /** running activity */
    public final MemoActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public MemoCaptureListener(MemoActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        MemoActivity.leaveMemoEditor(activity);
        // This read comes after leaveMemoEditor, so the saved value is the field's content once
        // that call has finished.
        activity.memoText = activity.memoEditText.getText().toString();
    }
}

/*
 * Applies the category chosen in a NumberPicker. The picker's current value is used as an index
 * into the options array. The chosen label is shown in categoryView and kept in categoryText, and
 * the memo field's text is saved too.
 */
package app.passbook.handler;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.NumberPicker;

import jp.co.talvozo.android.passbook.activity.MemoActivity;

/**
 * カテゴリ選択決定クリックリスナ
 */
public class MemoPickerConfirmListener implements OnClickListener {
    /** running activity */
    public final MemoActivity activity;
    /** items */
    public final String[] options;
    /** number picker */
    public final NumberPicker picker;
    
    /**
     * Constructor
     * @param activity running activity
     * @param options items
     * @param picker number picker
     */
    public MemoPickerConfirmListener(MemoActivity activity,
            String[] options,
            NumberPicker picker) {
        this.activity = activity;
        this.options = options;
        this.picker = picker;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // getValue() is used directly as an array index, so the picker's range must stay within 0
        // to options.length-1; a picker value of 2 shows options[2].
        activity.categoryView.setText(options[picker.getValue()]);
        activity.restoreButtons();
        activity.categoryText = options[picker.getValue()];
        // Confirming a category also saves any memo text typed so far.
        activity.memoText = activity.memoEditText.getText().toString();
    }
}

/*
 * An edit text that hands focus to its parent view when the back key is released, so it stops
 * being the focused field.
 */
package jp.co.talvozo.android.passbook.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // This acts only on the release of back, so focus moves once per press. The event still
        // goes to super, so the input method handles it as usual. It assumes the parent is a View.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            ((View) getParent()).requestFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public boolean performClick() {
        return super.performClick();
    }
}

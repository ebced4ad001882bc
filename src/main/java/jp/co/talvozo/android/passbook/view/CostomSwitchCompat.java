/*
 * A switch whose click always reports itself as handled.
 */
package jp.co.talvozo.android.passbook.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class CostomSwitchCompat extends SwitchCompat {
	/**
	 * コンストラクタ 
	 * @param context
	 * @param attrs
	 */
    public CostomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * コンストラクタ 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CostomSwitchCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The result of super.performClick is dropped and true is returned, so callers see the click
     * as handled even when no listener ran.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

}

/*
 * Wraps the input method service, fetched once from the activity at construction. It checks
 * whether text input is active and opens the soft keyboard on a view.
 */
package app.net.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * ソフトキーボードの表示を管理する
 */
public class KeyboardHelper {

    /** 入力メソッドマネージャー */
    public final InputMethodManager inputMethodManager;

    /**
     * コンストラクタ
     */
    public KeyboardHelper(Activity activity) {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * キーボードが入力を受け付けている（表示中）か
     */
    public boolean isImeServiceActive() {
        return inputMethodManager.isAcceptingText();
    }

    /**
     * ビューにフォーカスを移してキーボードを開く
     */
    public void showKeyboard(View view) {
        // Focus comes first because the soft input is shown for the view that holds focus;
        // SHOW_IMPLICIT makes this an implicit request.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}

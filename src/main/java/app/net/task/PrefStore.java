/*
 * Wraps one SharedPreferences file chosen by a PrefScope: the three named scopes open private
 * files of those names, and DEFAULT opens the application's default preferences. clear empties
 * whichever file was chosen.
 */
package app.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 共通情報（SharedPreferences）の保存先
 */
public class PrefStore {

    /**
     * 保存先の種別。序数で保存ファイルを選ぶため、並びを変えないこと。
     */
    public enum PrefScope {
        /** 既定の保存先 */
        DEFAULT,
        /** appli_info */
        APPLI_INFO,
        /** help_info */
        HELP_INFO,
        /** init_info */
        INIT_INFO;
    }

    /** 保存先 */
    public final SharedPreferences prefs;

    /**
     * コンストラクタ
     */
    public PrefStore(Context context, PrefScope scope) {
        // A null scope throws NullPointerException at this switch; any scope without its own case
        // falls to the default preferences.
        switch (scope) {
        case APPLI_INFO:
            prefs = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
            break;
        case HELP_INFO:
            prefs = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
            break;
        case INIT_INFO:
            prefs = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
            break;
        default:
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            break;
        }
    }

    /**
     * 保存内容をすべて消去する
     */
    public void clear() {
        // commit writes synchronously on the calling thread, and its success result is not used.
        prefs.edit().clear().commit();
    }
}

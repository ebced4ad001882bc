/*
 * Static helpers for storing strings in SharedPreferences and for building lists of single-entry
 * parameter maps, where each call finishes one map and hands back the next for the caller to fill
 * and add.
 */
package shared.helper.call.builder;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 共通情報の保存と、通信パラメータのマップ組み立て
 */
public class PathBuilder {

    /**
     * 共通情報に文字列を保存する
     */
    public static void putString(SharedPreferences preferences, String key, String value) {
        // apply() writes to disk in the background and returns at once, so a read right after it
        // already sees the value in memory.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * {key1: value1} を新しいマップとしてリストへ追加し、{key2: value2} の新しいマップを返す
     */
    public static HashMap<String, String> newEntryMap(String key1, String value1,
            List<Map<String, String>> list, String key2, String value2) {
        HashMap<String, String> first = new HashMap<String, String>();
        first.put(key1, value1);
        // Example: newEntryMap("a", "1", list, "b", "2") adds {a=1} to list and returns {b=2},
        // which is not yet in list.
        list.add(first);
        HashMap<String, String> next = new HashMap<String, String>();
        next.put(key2, value2);
        return next;
    }

    /**
     * map に値を設定し、next を返す（リストへの追加は呼び出し側が行う）
     */
    public static <T extends Map> T putEntry(Map map, String key, Object value, List list, T next) {
        map.put(key, value);
        return next;
    }

    /**
     * 文字列から StringBuilder を作る
     */
    public static StringBuilder newBuilder(String value) {
        // new StringBuilder(null) throws NullPointerException, so value must not be null.
        return new StringBuilder(value);
    }
}

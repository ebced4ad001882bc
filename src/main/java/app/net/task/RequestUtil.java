/*
 * Prepares relay parameters. toFields flattens the list of maps into one key order, and signParams
 * uses the same order, so the values that are hashed are the values that are sent, in the order
 * they are sent.
 */
package app.net.task;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.talvozo.android.passbook.util.HashUtil;

/**
 * 中継サーバーへ送るパラメータの署名と、送信順の並べ替え
 */
public class RequestUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * RANDOM と HASH を持つマップにその値を設定して返す。
     * RANDOM は32桁の16進乱数、HASH は key + RANDOM + 他の全項目値（送信順）の SHA-256。
     */
    public static List<Map<String, String>> signParams(String key, List<Map<String, String>> params) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String random = HashUtil.bytesToHex(bytes);

        StringBuilder source = new StringBuilder(key).append(random);
        // Only values are hashed, not keys, and null values add nothing; e.g. key "k" with A="1"
        // and B="x" hashes "k" + random + "1x".
        for (String[] field : toFields(params)) {
            if (!"RANDOM".equals(field[0]) && !"HASH".equals(field[0])) {
                source.append(field[1]);
            }
        }
        String hash = HashUtil.hashString(source.toString(), "SHA-256");
        for (Map<String, String> map : params) {
            // Only maps that already hold a RANDOM or HASH key receive the values, so callers put
            // those keys in beforehand; the maps are changed in place and must be mutable.
            if (map.containsKey("RANDOM")) {
                map.put("RANDOM", random);
            }
            if (map.containsKey("HASH")) {
                map.put("HASH", hash);
            }
        }
        return params;
    }

    /**
     * 送信する項目を送信順に返す。マップはリスト順、同じマップの中はキー順。null は空文字。
     */
    public static List<String[]> toFields(List<Map<String, String>> params) {
        List<String[]> fields = new ArrayList<String[]>();
        for (Map<String, String> map : params) {
            // The TreeMap copy orders each map's keys naturally, e.g. {b:"2", a:null} yields
            // ["a",""] then ["b","2"].
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
                String value = entry.getValue();
                fields.add(new String[]{entry.getKey(), value == null ? "" : value});
            }
        }
        return fields;
    }
}

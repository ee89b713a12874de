/*
 * Small helpers for app code: an int-array membership test, hhmm to hh:mm formatting, a match
 * score string with a win/loss mark, and conversion between URL query strings and maps. One shared
 * instance comes from getInstance, and no method reads instance state.
 */
package com.mivatra.main.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataUtil {
    private static DataUtil _instance = null;

    /**
     * The first call finds _instance null and builds an object, whose constructor registers
     * itself; later calls return that object.
     */
    public static DataUtil getInstance() {
        return (_instance == null) ? new DataUtil() : _instance;
    }

    private DataUtil() {
        if (_instance == null) _instance = this;
    }

    /**
     * 配列に値が含まれるかをチェック
     * @param ints
     * @param val
     * @return boolean 含まれる : true, 含まれない : false
     */
    public boolean contains(int[] ints, int val) {
        boolean ret = false;
        for (int _val: ints) {
            if (val == _val) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 時刻から時刻文字列を生成
     * @param time（0000 - 2400）
     * @return String hh:mm
     */
    public String toTimeString(String time) {
        // Needs at least four characters, so "0930" becomes "09:30"; shorter input throws
        // StringIndexOutOfBoundsException.
        return time.substring(0, 2) + ":" + time.substring(2, 4);
    }

    /**
     * 結果から勝敗記号付きのスコア文字列を生成
     * @param homeAway
     * @return String 例: ● 1 - 2
     */
    public String toResultScoreWithWinLose(final JSONObject homeAway, boolean isHome) {
        String score = "";
        // A missing key makes getString throw, the catch swallows it, and "" is returned.
        try {
            String result = homeAway.getString("Result");
            if (result != null && !result.isEmpty() ) {
                String ob = "";
                // Result "1" gives ◯ when isHome is true and ● otherwise, and "2" gives the
                // reverse. Any other value leaves no mark, so the string starts with a space.
                // Example: "2" with isHome true and scores 1 and 2 gives "● 1 - 2".
                switch(result) {
                    case "1": ob = ((!isHome) ? "●" : "◯"); break;
                    case "2": ob = ((isHome) ? "●" : "◯"); break;
                }
                score = ob + " " + homeAway.getString("HomeScore") + " - " + homeAway.getString("VisitorScore");
            }
        } catch (Exception e) {
        }
        return score;
    }

    /**
     *　urlクエリを分解
     */
    public HashMap parseUrlQuery(String paramemtersString) {
        if (paramemtersString.contains("?") != true) {
            return null;
        }

        String strUrl = paramemtersString;
        // Anything after the first '#' is dropped before parsing.
        if (paramemtersString.contains("#")) {
            String[] params = paramemtersString.split("#");
            strUrl = params[0];
        }

        try {
            HashMap dic = new HashMap();
            // Only the text between the first and second '?' is read. Pairs lacking '=' or with an
            // empty value are skipped, a repeated key keeps its last value, and nothing is
            // decoded. For example, "x?a=1&b=&c=2#f" yields {a=1, c=2}.
            String[] urlParts = strUrl.split("\\?");
            if (urlParts != null && urlParts.length >= 2) {
                String[] params = urlParts[1].split("&");
                for(String paramPair : params) {
                    String[] paramPairTok = paramPair.split("=");
                    if (paramPairTok != null && paramPairTok.length > 1) {
                        dic.put(paramPairTok[0], paramPairTok[1]);
                    }
                }
            } else {
                return null;
            }
            return dic;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 指定したパラメータのみurlクエリを返す
     */
    public String parseUrlQuery(String paramemtersString, String targetParamName) {
        // Returns null when the query can't be parsed or lacks the name.
        HashMap dic = parseUrlQuery(paramemtersString);
        if (dic != null && dic.containsKey(targetParamName)) {
            return dic.get(targetParamName).toString();
        }
        return null;
    }


    /**
     * Joins pairs with '&' in the map's iteration order, without encoding; an empty map gives "".
     */
    public String toUrlQuery(HashMap<String, String> query) {
        String str = "";
        for (Map.Entry<String, String> entry : query.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (str.length() > 0) {
                str += "&";
            }
            str += key + "=" + value;
        }
        return str;
    }

}

/*
 * Turns nested Lists and Maps into a tagged string and parses such strings back. A list is written
 * as 'L' plus the CXXmlUtil.encode of its items, each followed by '#'. A map is written as 'M'
 * plus the encoded 'key#value|' entries, with nested lists and maps handled by recursion. The
 * reverse methods drop the one-letter tag, decode the rest, split on the separators and return
 * plain strings, or nested maps and lists for pieces starting with 'M' or 'L'. A separate helper
 * reads a JSON array string into its non-empty string items.
 */
package com.cx.base.utils;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CXConversionUtils {
    private static final String TAG = CXConversionUtils.class.getSimpleName();
    /**
     * Separates list items, and a map key from its value; '#' is not special in a regex, so split
     * uses it as it is.
     */
    private static final String SEP1 = "#";
    /**
     * Ends each map entry; '|' means alternation in a regex, so StringToMap escapes it before
     * splitting.
     */
    private static final String SEP2 = "|";

    /**
     * Skips null items and items equal to the empty string, and every kept item, nested or not, is
     * followed by '#'. Example: [a, null, b] gives 'L' plus the encoding of 'a#b#'. A null or
     * empty list still yields 'L' plus the encoding of an empty builder.
     */
    public static String ListToString(List<?> gList) {
        StringBuilder listString = new StringBuilder();
        if (gList != null && !gList.isEmpty()) {
            for (int i = 0; i < gList.size(); i++) {
                // equals is called on the literal, so a non-String item never matches it.
                if (gList.get(i) == null || "".equals(gList.get(i))) {
                    continue;
                }
                if (gList.get(i) instanceof List) {
                    listString.append(ListToString((List) gList.get(i)));
                    listString.append(SEP1);
                } else if (gList.get(i) instanceof Map) {
                    listString.append(MapToString((Map) gList.get(i)));
                    listString.append(SEP1);
                } else {
                    listString.append(gList.get(i));
                    listString.append(SEP1);
                }
            }
        }
        return "L" + CXXmlUtil.encode(listString.toString());
    }

    /**
     * Entries with a null key or a null value are skipped, and each kept entry is key, '#', value
     * text, then '|'. Entry order follows the map's keySet iteration, which a HashMap does not
     * fix.
     */
    public static String MapToString(Map<?, ?> map) {
        StringBuilder builder = new StringBuilder();
        if (map != null && !map.isEmpty()) {
            Set<?> set = map.keySet();
            for (Object obj : set) {
                if (obj == null) {
                    continue;
                }

                Object object = map.get(obj);
                if (object == null) {
                    continue;
                }
                if (object instanceof List) {
                    builder.append(obj.toString() + SEP1 + ListToString((List) object));
                    builder.append(SEP2);
                } else if (object instanceof Map) {
                    builder.append(obj.toString() + SEP1 + MapToString((Map) object));
                    builder.append(SEP2);
                } else {
                    builder.append(obj.toString() + SEP1 + object.toString());
                    builder.append(SEP2);
                }
            }
        }
        return "M" + CXXmlUtil.encode(builder.toString());
    }

    /**
     * Splits entries on '|' and each entry on '#', using only pair[0] and pair[1], so a value is
     * read up to its first '#'. A value starting with 'M' or 'L' is parsed again as a nested map
     * or list, and a missing value becomes an empty string. Null or empty input, or an empty
     * decode, returns null.
     */
    public static Map<String, Object> StringToMap(String data) {
        if (CXUtil.isEmpty(data)) {
            return null;
        }
        // substring(1) strips the one-letter tag; the character itself is not checked.
        String decoded = CXXmlUtil.decode(data.substring(1));
        if (CXUtil.isEmpty(decoded)) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        String[] entries = decoded.split("\\" + SEP2);
        if (entries != null && entries.length > 0) {
            for (String str : entries) {
                String[] pair = str.split(SEP1);
                if (pair != null && pair.length >= 1) {
                    String key = pair[0];
                    String map_value = pair.length > 1 ? pair[1] : "";
                    if (map_value.startsWith("M")) {
                        map.put(key, StringToMap(map_value));
                    } else if (map_value.startsWith("L")) {
                        map.put(key, StringToList(map_value));
                    } else {
                        map.put(key, map_value);
                    }
                }
            }
        }
        return map;
    }

    public static List<Object> StringToList(String data) {
        if (CXUtil.isEmpty(data)) {
            return null;
        }
        CXLog.d(TAG, TAG + ":listText====" + data);
        String decoded = CXXmlUtil.decode(data.substring(1));
        if (CXUtil.isEmpty(decoded)) {
            return null;
        }
        CXLog.d(TAG, TAG + ":listText====" + decoded);
        List<Object> list = new ArrayList<Object>();
        // String.split drops trailing empty pieces, so the final '#' adds no empty item: 'a#b#'
        // gives [a, b]. Each piece becomes a nested map, a nested list or a plain string according
        // to its first letter.
        String[] strings = decoded.split(SEP1);
        if (strings != null && strings.length > 0) {
            for (String str_value : strings) {
                if (str_value.startsWith("M")) {
                    list.add(StringToMap(str_value));
                } else if (str_value.startsWith("L")) {
                    list.add(StringToList(str_value));
                } else {
                    list.add(str_value);
                }
            }
        }
        return list;
    }

    /**
     * 将String类型的Json数组转换为ArrayList<string>,值为空不添加
     */
    public static ArrayList<String> jsonArrayToArrayList(String jsonArrayString) {
        // Null input returns null, but malformed JSON only logs the parse error and returns an
        // empty list.
        if (jsonArrayString == null) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonArrayString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                String pkg = null;
                try {
                    // An element that getString rejects leaves pkg null and reaches the same
                    // emptiness check that drops empty values.
                    pkg = jsonArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!CXUtil.isEmpty(pkg)) {
                    arrayList.add(pkg);
                }
            }
        }
        return arrayList;
    }

}

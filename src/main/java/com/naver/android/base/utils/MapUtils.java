/*
 * Turns a map into a list of Apache HTTP name/value pairs; a null map gives an empty list, never
 * null.
 */
package com.naver.android.base.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtils {

    /**
     * One pair per entry, in the map's order; values become strings (null stays null).
     */
    public static List<NameValuePair> convertMapToNameValuePairList(Map<String, ?> map) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                // String.valueOf turns an Integer 5 into "5"; the null check keeps a null value
                // from becoming the text "null".
                list.add(new BasicNameValuePair(entry.getKey(), value == null ? null : String.valueOf(value)));
            }
        }
        return list;
    }
}

/*
 * Splits source on separator, a regular expression, and stores each piece under the text before
 * its first colon, with everything after that colon as the value. With ";" as separator, a:1;b:x:y
 * gives a=1 and b=x:y, and a repeated key keeps its last value. A piece without a colon, or a null
 * source, stops parsing and keeps the entries added so far.
 */
package com.tormelin.commonlib.util;

import org.json.JSONObject;

public class KeyValueParser {
    public static JSONObject parseToJson(String source, String separator) {
        JSONObject jsonObject = new JSONObject();
        try {
            String[] keys = source.split(separator);
            for (int i = 0; i < keys.length; i++) {
                String[] values = keys[i].split(":");
                jsonObject.put(values[0], keys[i].substring(values[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

/*
 * Entry points for event reporting; reportWithValue wraps an integer value in a JSON object under
 * the codeFf key before passing it to reportJson.
 */
package com.tormelin.commonlib.stat;

import org.json.JSONObject;

public class StatReporter {

    public static void reportEvent(String eventCode) {
    }

    public static void reportWithValue(String eventCode, String value) {
        try {
            JSONObject extendJson = new JSONObject();
            // A null or non-numeric value throws NumberFormatException, which is caught and
            // printed, so nothing is reported.
            extendJson.put(StatCodes.codeFf, Integer.valueOf(value));
            reportJson(eventCode, extendJson);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportJson(final String eventCode, JSONObject extendJson) {
    }
}

/*
 * Thin wrappers over android.util.Log under the tag reader: log writes debug, print writes info,
 * and log(Exception) writes a warning with the stack trace.
 */
package com.tormelin.reader.logging;

import android.util.Log;

/**
 * Debug log of the account and link helpers.
 */
public class LogUtils {
    private static final String TAG = "reader";

    public static void log(String message) {
        // String.valueOf writes a null message as the text null instead of passing null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Exception e) {
        Log.w(TAG, e);
    }

    public static void print(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}

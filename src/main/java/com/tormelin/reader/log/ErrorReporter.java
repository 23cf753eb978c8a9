/*
 * Sends each message to Android's error log under the fixed tag ErrorReporter, with no throwable
 * attached.
 */
package com.tormelin.reader.log;

import android.util.Log;

/**
 * Writes the app's error messages to the log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}

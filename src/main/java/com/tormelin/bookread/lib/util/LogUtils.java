/*
 * Sends reader logs under one tag. debug writes "null" for a null message via String.valueOf, and
 * both error methods log an empty message plus the stack trace.
 */
package com.tormelin.bookread.lib.util;

import android.util.Log;

/**
 * Log helpers of the reader module.
 */
public class LogUtils {
    private static final String TAG = "bookread";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(Exception e) {
        Log.e(TAG, "", e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}

/*
 * Static logging front for the components, gated by the enabled flag, which starts false, so
 * nothing is written until a caller turns it on. The logInfo, logInfo2 and logError methods check
 * the flag, then pass tag, message and throwable to printInfo or printError. Overloads without a
 * tag use TAG. The print methods call android.util.Log without checking the flag, and any
 * exception they raise goes to logException, which is itself gated.
 */
package com.tormelin.component.core;

import android.util.Log;

public class ComponentLog {

    public static boolean enabled = false;
    public static String TAG = "CDComponent";

    /**
     * A null exception is ignored even when logging is on.
     */
    public static void logException(Exception ex) {
        if (enabled && ex != null) {
            ex.printStackTrace();
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            printInfo(tag, message, null);
        }
    }

    public static void logInfo2(String tag, String message) {
        if (enabled) {
            printInfo(tag, message, null);
        }
    }

    public static void logInfo(String message) {
        logInfo(TAG, message);
    }

    public static void logInfo2(String message) {
        logInfo(TAG, message);
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            printError(tag, message, null);
        }
    }

    public static void logError(String message) {
        logError(TAG, message);
    }

    /**
     * No flag check happens here, so direct callers log even when enabled is false.
     */
    public static void printInfo(String tag, String message, Throwable e) {
        try {
            Log.i(tag, message, e);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static void logInfo(String tag, String message, Throwable e) {
        if (enabled) {
            printInfo(tag, message, e);
        }
    }

    public static void logInfo(String message, Throwable e) {
        logInfo(TAG, message, e);
    }

    public static void logInfo(Throwable e) {
        // Uses an empty message, so only the throwable's stack trace carries information.
        logInfo(TAG, "", e);
    }

    public static void logInfo2(String tag, String message, Throwable e) {
        if (enabled) {
            printInfo(tag, message, e);
        }
    }

    public static void logInfo2(String tag, Throwable e) {
        logInfo2(tag, "", e);
    }

    public static void logError(Throwable e) {
        logError(TAG, "", e);
    }

    public static void logError(String tag, Throwable e) {
        logError(tag, "", e);
    }

    public static void logError(String tag, String message, Throwable e) {
        if (enabled) {
            printError(tag, message, e);
        }
    }

    public static void printError(String tag, String message, Throwable e) {
        try {
            Log.e(tag, message, e);
        } catch (Exception ex) {
            logException(ex);
        }
    }
}

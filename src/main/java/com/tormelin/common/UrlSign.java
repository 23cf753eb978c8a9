/*
 * Wraps native signing from the "urlsign" library, loaded when the class initializes. getSign
 * returns null for a null context or when the native call throws an Exception. Both methods lock
 * the class, so calls never overlap.
 */
package com.tormelin.common;

import android.content.Context;

public class UrlSign {
    static {
        System.loadLibrary("urlsign");
    }

    public static synchronized String getSign(String parameter, Context context) {
        if (context == null) {
            return null;
        }
        try {
            return getNativeData(parameter, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized native String getNativeData(String str, Context context);
}

/*
 * Logs messages at error level under tag "Skin" whenever the private enabled flag, initially true,
 * is set.
 */
package com.tormelin.changeskin.log;

import android.util.Log;

public class SkinLog {

    private static final String TAG = "Skin";
    private static boolean enabled = true;

    public static void log(String info) {
        if (enabled){
            Log.e(TAG, info);
        }
    }
}

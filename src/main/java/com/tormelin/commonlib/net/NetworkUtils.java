/*
 * Reports whether the device has a connected active network, reading the connectivity service
 * through the shared application context; any failure in that lookup counts as offline.
 */
package com.tormelin.commonlib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelin.commonlib.AppConfig;

/**
 * Connectivity checks against the application context.
 */
public class NetworkUtils {

    public static boolean isConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            // An unset application context or a missing service ends here, so callers get false
            // instead of an exception.
            return false;
        }
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }
}

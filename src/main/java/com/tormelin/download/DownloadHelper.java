package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands out the GET and POST downloaders of DownloadFactory and tells whether a network is up.
 */
public class DownloadHelper {

    private static Context getContext() {
        return com.tormelin.commonlib.AppConfig.appContext;
    }

    public static DownloadFactory.DownloadUtils getDownloadUtils(DownloadFactory.HttpType type) {
        return type == DownloadFactory.HttpType.post ? new HttpPostDownloadUtils(getContext()) : getHttpGetDownloadUtils();
    }

    public static HttpGetDownloadUtils getHttpGetDownloadUtils() {
        return new HttpGetDownloadUtils(getContext());
    }

    public static boolean isConnected() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

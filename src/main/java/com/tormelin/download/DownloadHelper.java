/*
 * Creates a new GET or POST downloader per request from the shared application context, checks
 * connectivity, and works out the final file name of a finished download from what the engine
 * reports.
 */
package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.download.engine.core.TaskInfo;

import java.io.File;

/**
 * Hands out the GET and POST downloaders of DownloadFactory and tells whether a network is up.
 */
public class DownloadHelper {

    private static Context getContext() {
        return com.tormelin.commonlib.AppConfig.appContext;
    }

    public static DownloadFactory.DownloadUtils getDownloadUtils(DownloadFactory.HttpType type) {
        // Any type other than post, including null, gives a GET downloader.
        return type == DownloadFactory.HttpType.post ? new HttpPostDownloadUtils(getContext()) : getHttpGetDownloadUtils();
    }

    public static HttpGetDownloadUtils getHttpGetDownloadUtils() {
        return new HttpGetDownloadUtils(getContext());
    }

    public static boolean isConnected() {
        Context context = getContext();
        if (context == null) {
            // Without a context the check cannot run, so the network is assumed to be up.
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The final path of a finished download whose local path has no file name extension: the name the server
     * gave, else the last part of the (redirected) address, in the folder of the local path.
     */
    public static String getRedirectFilePath(DownloadData data, TaskInfo info) {
        String path = data.getPath();
        if (info == null) {
            return path;
        }
        String name = info.fileName;
        if (TextUtils.isEmpty(name)) {
            String url = TextUtils.isEmpty(info.redirectUrl) ? info.url : info.redirectUrl;
            if (url != null) {
                int query = url.indexOf('?');
                name = url.substring(url.lastIndexOf('/', query > -1 ? query : url.length()) + 1, query > -1 ? query : url.length());
            }
        }
        if (name != null) {
            // Keeps only what follows the last slash or backslash, so the result is a direct child
            // of the local folder.
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        }
        // A name without a dot, or one that is . or .., keeps the local path.
        if (TextUtils.isEmpty(name) || !name.contains(".") || ".".equals(name) || "..".equals(name)) {
            return path;
        }
        return new File(new File(path).getParentFile(), name).getAbsolutePath();
    }
}

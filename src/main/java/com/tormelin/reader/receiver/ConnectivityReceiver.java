/*
 * On a connectivity broadcast, when READ_PHONE_STATE is granted and the network is connected, it
 * times one request each to the main and backup hosts on a pool thread. It then points
 * UrlBuilder's shared base URL at whichever answered with HTTP 200, preferring the faster one when
 * both did.
 */
package com.tormelin.reader.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.net.NetworkUtils;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.download.DownloadHelper;

import java.net.HttpURLConnection;

/**
 * 网络变化时测速主线路和备用线路
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (NetworkUtils.isConnected()) {
                    // 网络发生变化,主动去刷新线路
                    probeHostSpeed();
                }
            }
        }
    }

    private void probeHostSpeed() {
        // Identical hosts, compared ignoring case, give nothing to choose between, so no probe is
        // made.
        if (AppConfig.hostUrl.equalsIgnoreCase(AppConfig.hostUrlBackup)) {
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                UrlBuilder foreign_hostBuilder = new UrlBuilder();
                foreign_hostBuilder.setUrl(AppConfig.hostUrl);
                // Both hosts are probed with the same action, so the two timings measure the same
                // request.
                String foreign_host = foreign_hostBuilder.buildUrlWithAction(9062);
                UrlBuilder backup_hostBuilder = new UrlBuilder();
                backup_hostBuilder.setUrl(AppConfig.hostUrlBackup);
                String backup_host = backup_hostBuilder.buildUrlWithAction(9062);

                try {
                    long t1;
                    long t2;
                    long local_time;
                    long back_time;
                    boolean isLoal = false;
                    boolean isBack = false;

                    // The measured time covers the whole getConnectData call, including
                    // connecting.
                    t1 = System.currentTimeMillis();
                    int code = DownloadHelper.getHttpGetDownloadUtils().getConnectData(foreign_host);
                    if (code == HttpURLConnection.HTTP_OK) {
                        t2 = System.currentTimeMillis();
                        local_time = t2 - t1;
                        isLoal = true;
                    } else {
                        // On a non-200 reply the time is 0 and the flag stays false.
                        local_time = t1 - t1;
                    }

                    t1 = System.currentTimeMillis();
                    int code_b = DownloadHelper.getHttpGetDownloadUtils().getConnectData(backup_host);
                    if (code_b == HttpURLConnection.HTTP_OK) {
                        t2 = System.currentTimeMillis();
                        back_time = t2 - t1;
                        isBack = true;
                    } else {
                        back_time = t1 - t1;
                    }

                    if (isLoal && isBack) {
                        // For example, main at 120 ms and backup at 300 ms selects the main host.
                        // Equal times, or a measured 0 ms, match neither branch and leave the base
                        // URL as it was.
                        if (back_time > local_time && local_time > 0) {// 备用线路较慢
                            UrlBuilder.setBaseUrl(AppConfig.hostUrl);
                        }

                        if (local_time > back_time && back_time > 0) {// 主线路较慢
                            UrlBuilder.setBaseUrl(AppConfig.hostUrlBackup);
                        }
                    } else if (isLoal) {
                        UrlBuilder.setBaseUrl(AppConfig.hostUrl);
                    } else {
                        UrlBuilder.setBaseUrl(AppConfig.hostUrlBackup);
                    }
                } catch (Exception e) {
                    // An exception in either probe skips every setBaseUrl call, leaving the base
                    // URL unchanged.
                    e.printStackTrace();
                }
                return null;
            }
        };
        // The thread-pool executor lets the probes run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

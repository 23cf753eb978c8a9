/*
 * This started service turns an intent into a call on the ad SDK's global download controller and
 * cancels the matching notification. The intent carries an action code, a download id and a status
 * key. Each start command is handled before the default start result is returned, and binding is
 * not supported.
 */
package com.tormelin.advertise.toutiao.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadController;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;

public class AppDownloadService extends Service {
    public AppDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }
    private void handleAction(Intent intent) {
        if (intent == null) {
            return;
        }
        // Missing extras default to action 0, which only clears the notification, to id -1 and to
        // status key -1.
        int action = intent.getIntExtra("action", 0);
        long downloadId = intent.getLongExtra("id", -1);
        int internalStatusKey = intent.getIntExtra("internalStatusKey", -1);
        // Getting the manager through the helper first initializes the SDK if this process has not
        // done so yet.
        TTGlobalAppDownloadController adTTDownloader = ToutiaoSdkHelper.getAdSdk(getApplicationContext()).getGlobalAppDownloadController(getApplicationContext());
        // Action 4 removes the task and then clears its notification. Actions 1 and 2 only change
        // the status. Action 3 clears the notification and then changes the status. Action 0 only
        // clears the notification, and any other code does nothing.
        switch (action) {
            case 4:
                adTTDownloader.removeDownloadTask(downloadId);
                cancelNotification(downloadId);
                break;
            case 1:
            case 2:
                adTTDownloader.changeDownloadStatus(internalStatusKey, downloadId);
                break;
            case 3:
                cancelNotification(downloadId);
                adTTDownloader.changeDownloadStatus(internalStatusKey, downloadId);
                break;
            case 0:
                cancelNotification(downloadId);
                break;
            default:
                break;
        }
    }
    private void cancelNotification(long downloadId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // The notification id is the download id cast to int, so only its low 32 bits are used.
        // For example, the default id -1 cancels notification -1.
        notificationManager.cancel((int) downloadId);
    }

}

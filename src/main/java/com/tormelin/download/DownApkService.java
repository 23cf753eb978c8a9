/*
 * Downloads one file per start request into a temporary cache file, and gives it its final name
 * once the download succeeds. onCreate builds a single HttpGetDownloadUtils that every request
 * shares. onStart reads the "url", "path" and "file" extras and hands downInCache a callback. That
 * callback either deletes the temp file or renames it into the folder, and it stops the service in
 * both cases.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormelin.util.FileNameSanitizer;

import java.io.File;

public class DownApkService extends Service {

    private HttpGetDownloadUtils downloadUtils;
    private DownloadFactory.DownloadCallBack<Integer> callBack;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadUtils = new HttpGetDownloadUtils(getBaseContext());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The system may hand a null intent when it restarts the service, and there is then
        // nothing to download.
        if (intent == null) {
            return;
        }

        String apkUrl = intent.getStringExtra("url");
        final String apkFolderPath = intent.getStringExtra("path");
        // Each download writes to its own temp file, named after the start id. The file
        // only gets its final name in onFinish.
        final String tempPath = FileNameSanitizer.stripInvalidChars(apkFolderPath + File.separator + "temp" + startId + ".cache");
        final String apkName = intent.getStringExtra("file");
        callBack = new DownloadFactory.DownloadCallBack<Integer>() {

            @Override
            public void onError(int errorCode, Exception e) {
                new File(tempPath).delete();
                stopSelf();
            }

            @Override
            public void onFinish(Integer result, String path) {
                File temp = new File(tempPath);
                temp.renameTo(new File(apkFolderPath + File.separator + apkName));
                // The service stops on success here, and on failure in onError.
                stopSelf();
            }
        };
        downloadUtils.downInCache(apkUrl, tempPath, false, callBack, 5000);
    }
}

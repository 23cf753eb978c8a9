/*
 * Holds a download's source URL, target folder and file name, plus a flag that stopDownload
 * clears.
 */
package com.tormelin.download;

import android.content.Context;

public class Download {

    private String url;
    private String savePath;
    private String filename;
    /**
     * Starts true and is only ever moved to false.
     */
    private boolean isDown = true;
    private Context context;

    public Download(Context context, String url, String savePath, String filename) {
        super();
        this.context = context;
        this.url = url;
        this.savePath = savePath;
        this.filename = filename;
        isDown = true;
    }

    public void stopDownload() {
        if (!isDown) {
            return;
        }
        isDown = false;
    }

    public String getDownloadFilePath() {
        // For example, savePath "/sdcard/books" and filename "a.txt" give "/sdcard/books/a.txt".
        return savePath + "/" + filename;
    }

}

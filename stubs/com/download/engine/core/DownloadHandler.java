/*
 * Stand-in for the download engine com.download.engine.core (a private library, not served anywhere).
 * A small working replacement over plain HTTP (HttpURLConnection): one worker thread per session, resume
 * from an existing partial file, redirects reported, progress in permille, callbacks on the main thread
 * through the DownloadHandler. Only the members the app calls.
 */
package com.download.engine.core;

import android.os.Handler;
import android.os.Looper;

public class DownloadHandler extends Handler {

    public interface OnBuildConnectListener {
        /** state 0: connected; otherwise the connection failed. */
        void onBuildConnect(int sessionId, int state);
    }

    public interface OnHttpStatusListener {
        void onHTTPStatus(int sessionId, int statusCode, String contentEncoding);
    }

    public interface OnRedirectListener {
        void onReDirectListener(int sessionId, String url);
    }

    public interface OnCompleteListener {
        /** result 0: the file is complete; otherwise an error type. */
        void onProcessComplete(int sessionId, int result);
    }

    public interface OnUpdateListener {
        /** progress in permille (0-1000). */
        void onProcessUpdate(int sessionId, int progress);
    }

    public interface OnErrorListener {
        void onProcessError(int sessionId, int errType, Exception e);
    }

    public interface OnCancelListener {
        void onProcessCancel(int sessionId);
    }

    public interface OnSpeedListener {
        void onSpeedListener(int sessionId, long downloaded, long size);
    }

    OnBuildConnectListener buildConnectListener;
    OnHttpStatusListener httpStatusListener;
    OnRedirectListener redirectListener;
    OnCompleteListener completeListener;
    OnUpdateListener updateListener;
    OnErrorListener errorListener;
    OnCancelListener cancelListener;
    OnSpeedListener speedListener;

    public DownloadHandler() {
        super(Looper.getMainLooper());
    }

    public void setOnBuildConnectListener(OnBuildConnectListener l) { buildConnectListener = l; }
    public void setOnHttpStatusListener(OnHttpStatusListener l) { httpStatusListener = l; }
    public void setOnRedirectListener(OnRedirectListener l) { redirectListener = l; }
    public void setOnCompleteListener(OnCompleteListener l) { completeListener = l; }
    public void setOnUpdateListener(OnUpdateListener l) { updateListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnCancelListener(OnCancelListener l) { cancelListener = l; }
    public void setOnSpeedListener(OnSpeedListener l) { speedListener = l; }
}

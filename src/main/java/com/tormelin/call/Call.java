/*
 * Implements the DataLoader interface by delegating to a DataPullover bound to the main Looper and
 * to DownloadHelper. Async pulls adapt the four-argument OnPullDataListener callbacks to
 * DataCallback and drop the PullFlag. getData and getData4Post return their result directly
 * instead of through a callback. destroy releases the DataPullover, after which no further calls
 * should be made on the instance.
 */
package com.tormelin.call;

import android.content.Context;
import android.os.Looper;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.data.DataLoader;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.common.data.PullHelper;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;

import java.util.concurrent.Future;

/**
 * 提供数据的加载，文件的下载等
 */
public class Call implements DataLoader {

    /**
     * Each Call owns its own puller, bound to the main thread's Looper.
     */
    private DataPullover dataPullover = new DataPullover(Looper.getMainLooper());
    /**
     * Static and shared by all instances; each construction with a non-null context overwrites it
     * with the application context, so no Activity is held here.
     */
    public static Context baseContext;

    public Call(Context context) {
        if (context != null){
            baseContext = context.getApplicationContext();
        }
    }

    @Override
    public <T> Future<?> pullData(String url, final DataCallback listener, String path, boolean isCache, Parser<T> parser) {

        return dataPullover.pullNdData(url, null, path, new OnPullDataListener<T>() {
            @Override
            public void onPulled(String url, T result, DataPullover.PullFlag flag) {
                if (listener != null) {
                    listener.onPulled(url, result);
                }
            }

            @Override
            public void onError(String url, int code, DataPullover.PullFlag flag) {
                if (listener != null) {
                    listener.onError(url, code);
                }
            }
        }, isCache, parser);
    }

    @Override
    public <T> Future<?> pullData(String url, DataCallback listener, Parser<T> parser) {
        // Shorthand with no path and caching turned on.
        return pullData(url, listener, null, true, parser);
    }

    @Override
    public <T> T getData(String url, String path, Parser<T> parser) {
        // Returns the parsed result to the caller directly, with no listener.
        return dataPullover.getNdData(url, null, path, null, parser);
    }

    /**
     * 获取缓存文件中的数据
     */
    @Override
    public <T> T getCacheData(String url, Parser<T> parser) {
        // Reads only what the cache already holds for the URL and makes no network request here.
        return dataPullover.getCacheData(url, parser);
    }

    @Override
    public <T> Future<?> pullData4Post(String url, String path, final DataCallback<T> pullDataListener, byte[] data, Parser<T> parser) {
        // Same adapter pattern as pullData, with the byte array as the POST body.
        return dataPullover.pullNdData4Post(url, path, new OnPullDataListener<T>() {
            @Override
            public void onPulled(String url, T result, DataPullover.PullFlag flag) {
                if (pullDataListener != null) {
                    pullDataListener.onPulled(url, result);
                }
            }

            @Override
            public void onError(String url, int code, DataPullover.PullFlag flag) {
                if (pullDataListener != null) {
                    pullDataListener.onError(url, code);
                }
            }
        }, data, parser);
    }

    @Override
    public <T> T getData4Post(String url, String path, byte[] data, int times, Parser<T> parser) {
        return dataPullover.getNdData4Post(url, path, null, data, parser);
    }

    @Override
    public void destroy() {
        dataPullover.destroy();
    }

    /**
     * 下载文件
     */
    @Override
    public boolean getDownloadFile(String url, String filePath, int seed) {
        // Counts as success only when a message comes back with code 0; a null message counts as
        // failure. Passes false for the update flag.
        ResultMessage message = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(url, filePath, false);

        return (message != null && message.getCode() == 0);

    }

    @Override
    public boolean getDownloadFile(String url, String filePath, boolean isUpdate, int seed) {
        // Same as the overload above, but forwards the caller's isUpdate flag to the downloader.
        ResultMessage message = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(url, filePath, isUpdate);

        return (message != null && message.getCode() == 0);
    }

    @Override
    public String getDataPath(String url) {
        return dataPullover.getNdDataPath(url);
    }

    @Override
    public void saveCache(byte[] data, String path) {
        PullHelper.asyncSaveNdData(data, path);
    }
}

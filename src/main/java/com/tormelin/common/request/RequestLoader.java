/*
 * Merges concurrent downloads of the same URL. The first load for a url starts a FileFetchTask on
 * the NetExecutors executor, and later loads for that url only add their callback. When the task
 * completes, removes a file or reports an error, the url's callback list is taken out of the
 * shared map and each waiting callback gets the same outcome. The next load for that url then
 * starts a fresh fetch. fileName, tag, position, unzip and absoluteLocalPath come only from the
 * first caller.
 */
package com.tormelin.common.request;

import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.net.executor.NetExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RequestLoader {
    /**
     * Maps a url to the callbacks waiting for its running fetch. A key is present only while a
     * fetch for that url is in flight.
     */
    private static ConcurrentHashMap<String, List<FileFetchTask.ResultCallback>> pendingCallbacks = new ConcurrentHashMap<>();

    public static void load(final String url, final String fileName, final String tag, final int position, final boolean unzip, final boolean absoluteLocalPath, FileFetchTask.ResultCallback callback) {
        // a request for this url is already running; just wait for its result
        if (pendingCallbacks.containsKey(url)) {
            addCallback(url, callback);
            return;
        }
        // If this first callback is null, nothing is put in the map, so a later load for the same
        // url starts a second fetch instead of waiting.
        addCallback(url, callback);
        FileFetchTask task = new FileFetchTask(url, fileName, tag, position, unzip, absoluteLocalPath);
        task.setCallback(new FileFetchTask.ResultCallback() {
            @Override
            public void onComplete(String localFile, String tag, int position) {
                // remove takes the list out in one step, so each waiting callback is notified
                // once. Every waiter receives the tag and position of the first request.
                List<FileFetchTask.ResultCallback> callbacks = pendingCallbacks.remove(url);
                if (callbacks != null) {
                    for (FileFetchTask.ResultCallback pending : callbacks) {
                        pending.onComplete(localFile, tag, position);
                    }
                }
            }

            @Override
            public void removeFile(String localFile, String tag, int position) {
                // The base ResultCallback behaviour runs first, then the same file is forwarded to
                // every waiting callback.
                super.removeFile(localFile, tag, position);
                List<FileFetchTask.ResultCallback> callbacks = pendingCallbacks.remove(url);
                if (callbacks != null) {
                    for (FileFetchTask.ResultCallback pending : callbacks) {
                        pending.removeFile(localFile, tag, position);
                    }
                }
            }

            @Override
            public void showError(String errorText) {
                super.showError(errorText);
                // As above, the list is cleared before notifying, so a retry after an error starts
                // a new fetch.
                List<FileFetchTask.ResultCallback> callbacks = pendingCallbacks.remove(url);
                if (callbacks != null) {
                    for (FileFetchTask.ResultCallback pending : callbacks) {
                        pending.showError(errorText);
                    }
                }
            }
        });
        task.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * Null callbacks are ignored. The list for a url is created the first time a callback is added
     * for it.
     */
    private static void addCallback(String url, FileFetchTask.ResultCallback callback) {
        if (callback != null) {
            List<FileFetchTask.ResultCallback> callbacks = pendingCallbacks.get(url);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                pendingCallbacks.put(url, callbacks);
            }
            callbacks.add(callback);
        }
    }
}

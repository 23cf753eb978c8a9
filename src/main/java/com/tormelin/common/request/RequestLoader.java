package com.tormelin.common.request;

import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.net.executor.NetExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RequestLoader {
    private static ConcurrentHashMap<String, List<FileFetchTask.ResultCallback>> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Merges concurrent downloads of the same url. Every caller's callback is queued under the
     * url, and only the first caller starts a FileFetchTask.
     */
    public static void load(final String qurl, final String filename, final String dirname, final int dirwhere, final boolean bungzip, final boolean overWrite, FileFetchTask.ResultCallback callback) {
        // a request for this url is already running; just wait for its result
        if (pendingCallbacks.containsKey(qurl)) {
            addCallback(qurl, callback);
            return;
        }
        addCallback(qurl, callback);
        FileFetchTask ft = new FileFetchTask(qurl, filename, dirname, dirwhere, bungzip, overWrite);
        ft.setCallback(new FileFetchTask.ResultCallback() {
            @Override
            public void onComplete(String param, String absolutePath, int refType) {
                // The list is removed before it is notified, so a later load of the same url
                // starts a new download instead of joining a finished one.
                List<FileFetchTask.ResultCallback> ts = pendingCallbacks.remove(qurl);
                if (ts != null) {
                    for (FileFetchTask.ResultCallback t : ts) {
                        t.onComplete(param, absolutePath, refType);
                    }
                }
            }

            @Override
            public void removeFile(String param, String absolutePath, int refType) {
                super.removeFile(param, absolutePath, refType);
                List<FileFetchTask.ResultCallback> ts = pendingCallbacks.remove(qurl);
                if (ts != null) {
                    for (FileFetchTask.ResultCallback t : ts) {
                        t.removeFile(param, absolutePath, refType);
                    }
                }
            }

            @Override
            public void showError(String param) {
                super.showError(param);
                List<FileFetchTask.ResultCallback> ts = pendingCallbacks.remove(qurl);
                if (ts != null) {
                    for (FileFetchTask.ResultCallback t : ts) {
                        t.showError(param);
                    }
                }
            }
        });
        ft.executeOnExecutor(NetExecutors.getExecutor());
    }

    private static void addCallback(String param, FileFetchTask.ResultCallback callback) {
        // A null callback is not stored. If the first caller passes null, no entry is created and
        // a second caller will start its own download.
        if (callback != null) {
            List<FileFetchTask.ResultCallback> ts = pendingCallbacks.get(param);
            if (ts == null) {
                ts = new ArrayList<>();
                pendingCallbacks.put(param, ts);
            }
            ts.add(callback);
        }
    }
}

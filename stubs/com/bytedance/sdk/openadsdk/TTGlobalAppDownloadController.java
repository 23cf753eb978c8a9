/*
 * Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served on Maven Central.
 * A plain local ad service: it "loads" an ad at once and shows a plain view, calling the listeners the way
 * the SDK does. No network. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import java.util.HashMap;
import java.util.Map;

/** Keeps the state of ad app downloads by id (this stand-in downloads nothing). */
public class TTGlobalAppDownloadController {
    private final Map<Long, Integer> states = new HashMap<>();

    public synchronized void removeDownloadTask(long id) {
        states.remove(id);
    }

    public synchronized void changeDownloadStatus(int status, long id) {
        states.put(id, status);
    }
}

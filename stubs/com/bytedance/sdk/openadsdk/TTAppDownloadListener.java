/*
 * Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served on Maven Central.
 * A plain local ad service: it "loads" an ad at once and shows a plain view, calling the listeners the way
 * the SDK does. No network. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}

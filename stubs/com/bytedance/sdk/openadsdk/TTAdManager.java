/*
 * Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served on Maven Central.
 * A plain local ad service: it "loads" an ad at once and shows a plain view, calling the listeners the way
 * the SDK does. No network. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private final TTGlobalAppDownloadController downloadController = new TTGlobalAppDownloadController();

    TTAdManager(Context appContext, TTAdConfig config) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * Asks for nothing here; the SDK requests the permissions it needs.
     */
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTGlobalAppDownloadController getGlobalAppDownloadController(Context context) {
        return downloadController;
    }
}

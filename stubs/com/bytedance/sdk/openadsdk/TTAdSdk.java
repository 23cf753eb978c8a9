/*
 * Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served on Maven Central.
 * A plain local ad service: it "loads" an ad at once and shows a plain view, calling the listeners the way
 * the SDK does. No network. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    public static synchronized void init(Context context, TTAdConfig adConfig) {
        manager = new TTAdManager(context.getApplicationContext(), adConfig);
    }

    public static synchronized TTAdManager getAdManager() {
        return manager;
    }
}

/*
 * Initializes the ad SDK at most once per process, using an app id read from the manifest
 * metadata, and then returns its ad manager. getAdSdk is the entry point, and initSdk runs only
 * inside its double-checked lock.
 */
package com.tormelin.advertise.toutiao.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tormelin.AppInfoUtils;

public class ToutiaoSdkHelper {
    private static boolean initialized;
    public static String appId = "";

    public static TTAdManager getAdSdk(Context context) {
        if (!initialized) {
            // 增加从AndroidManifest.xml读取到的参数
            appId = AppInfoUtils.getMetaData(context, "TOUTIAO_AAP_ID");
            synchronized (ToutiaoSdkHelper.class) {
                // The flag is checked again under the class lock so that two threads that both
                // passed the first check still call initSdk only once. The flag is set only after
                // init returns.
                if (!initialized) {
                    initSdk(context);
                    initialized = true;
                }
            }
        }
        return TTAdSdk.getAdManager();
    }

    // 使用读取到的appId初始化SDK
    private static void initSdk(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId)
                .useTextureView(true)
                .appName("APP测试媒体")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(new int[]{4, 3})
                .supportMultiProcess(false)
                .build());

    }
}

package com.tormelin.advertise.toutiao.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.l_2;
import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.q;
import com.tormelin.AppInfoUtils;

/**
 * Lazily starts the SDK once per process; appId is refreshed from manifest metadata on every call
 * until initialization completes.
 */
public class ToutiaoSdkHelper {
    private static boolean initialized;
    public static String appId = "";

    public static n getAdSdk(Context context) {
        if (!initialized) {
            // 增加从AndroidManifest.xml读取到的参数
            appId = AppInfoUtils.getMetaData(context, "TOUTIAO_AAP_ID");
            synchronized (ToutiaoSdkHelper.class) {
                // Re-checked under the class lock so concurrent first callers run initSdk only
                // once; initialized is not volatile, so the unlocked check may miss a completed
                // init.
                if (!initialized) {
                    initSdk(context);
                    initialized = true;
                }
            }
        }
        return q.a();
    }

    // 使用读取到的appId初始化SDK
    private static void initSdk(Context context) {
        q.a(context, new l_2.a().a(appId)
                .e(true)
                .b("APP测试媒体")
                .c(1)
                .b(true)
                .d(true)
                .c(false)
                .a(new int[]{4, 3})
                .f(false)
                .a());

    }
}

/*
 * Handles app links from AnalyticsProvider and, on first launch, waits for deferred links.
 * handleDynamicLink registers the link callback and, on first launch, starts a 5 s Facebook timer.
 * When that timer expires or Facebook returns no URL, AppsFlyer is loaded by reflection under a 10
 * s timer; if that also yields no book, the server's default nd action is requested. Static flags
 * tie the steps together: deferredDisabled halts every pending step, fbCallbackDone and
 * afCallbackDone let only the first of callback and timer act, and a preference flag keeps the
 * default from being applied again.
 */
package com.tormelin.reader.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.analytics.AppLinkData;
import com.tormelin.analytics.AppLinkHandler;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.analytics.lifecycle.AnalyticsLifecycle;
import com.tormelin.beandata.Response_1202;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.analytics.AnalyticsProvider;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.LogFileUtils;
import com.tormelin.commonlib.utils.TestConfig;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.logging.LogUtils;
import com.tormelin.reader.viewmodel.AccountViewModel;

import org.json.JSONObject;

/**
 * 深度链接处理：分发应用链接回调；首次启动时依次等待 Facebook、AppsFlyer 延迟深度链接，
 * 都未返回时请求服务端默认 ndaction。
 */
public class DynamicLinkHandler {

    private static final String TAG = "DynamicLinkHandler";
    public final static String DEEPLINK_PREFS = "deeplink";
    /**
     * Set by DeepLinkHelper.handleSavedDeepLink. While true, dispatchLinkData ignores every
     * incoming app link.
     */
    public static boolean linkHandled;

    /** Facebook 延迟深度链接回调超时（毫秒）：5s */
    public final static long FB_TIMEOUT_MS = 5 * 1000;
    /** AppsFlyer 延迟深度链接回调超时（毫秒）：10s */
    public final static long AF_TIMEOUT_MS = 10 * 1000;
    /**
     * The start of the first-launch wait, used to compute the Facebook callback duration.
     */
    public static long startTime;
    /**
     * Reset in handleDynamicLink and set once the default nd action has run. After that, normal
     * app links are only reported, no longer opened.
     */
    public static boolean defaultNdactionApplied;

    /**
     * 为 true 时不再处理延迟深度链接（非首次启动，或 fb 链接已打开）。
     */
    private static boolean deferredDisabled;

    /**
     * 标记默认延迟链接已处理，之后不再应用
     */
    public static void setDefaultDeferIgnored() {
        if (AppConfig.appContext != null) {
            SharedPreferences prefs = AppConfig.appContext.getSharedPreferences(DEEPLINK_PREFS,
                    Context.MODE_PRIVATE);

            // Persists across launches, and once set, requestDefaultNdaction never applies the
            // server default again. Does nothing while AppConfig.appContext is null.
            prefs.edit().putBoolean("default_defer_ignore", true).apply();
        }
    }

    /**
     * 默认延迟链接是否已标记为不再应用
     */
    private static boolean isDefaultDeferIgnored() {
        if (AppConfig.appContext != null) {
            SharedPreferences prefs = AppConfig.appContext.getSharedPreferences(DEEPLINK_PREFS,
                    Context.MODE_PRIVATE);

            return prefs.getBoolean("default_defer_ignore", false);
        }
        // Without an app context, the flag reads as not set.
        return false;
    }

    /**
     * 深度链接处理入口
     * 
     * @param activity        BaseViewModelActivity
     * @param isFirstFirebase true 表示首次启动，需要等待延迟深度链接
     */
    public static void handleDynamicLink(BaseViewModelActivity activity, boolean isFirstFirebase) {
        if (TestConfig.getInstance().isDebug()) {
            LogFileUtils.writeLog("===========================deeplink handle=");
            LogUtils.log("===========================deeplink handle=");
        }
        defaultNdactionApplied = false;
        // The callback is registered before the deferred wait starts. Null link data is dropped,
        // and everything else goes through dispatchLinkData.
        AnalyticsProvider.getInstance().handleAppLink(activity, new AppLinkHandler() {
            @Override
            public void onAppLink(AppLinkData linkData) {
                if (TestConfig.getInstance().isDebug()) {
                    LogFileUtils.writeLog(
                            "===========linkData.url=" + (linkData != null ? linkData.url : "data is null"));
                    LogUtils.log("===========linkData.url=" + (linkData != null ? linkData.url : "data is null"));
                }
                if (linkData == null) {
                    return;
                }

                dispatchLinkData(linkData, activity);
            }
        });

        // On a non-first launch this disables every deferred step, including timers still pending
        // from an earlier call.
        deferredDisabled = !isFirstFirebase;
        // 首次启动：等待 fb 延迟深度链接，5s 超时
        if (!deferredDisabled) {
            startTime = System.currentTimeMillis();
            if (TestConfig.getInstance().isDebug()) {
                LogUtils.log("\u9996\u88dd\u6df1\u5ea6\u93c8\u63a5\u8acb\u6c42\u958b\u59cb");
            }
            scheduleFbTimeout(activity);
        }
    }

    /** 标记：Facebook 延迟回调是否已完成 */
    private static boolean fbCallbackDone;
    /** 标记：AppsFlyer 延迟回调是否已完成 */
    private static boolean afCallbackDone;

    /**
     * 启动 Facebook 回调超时检测（5s）。
     * 超时后调用 AF SDK 请求延迟深度链接，或直接请求默认深度链接。
     * <p>
     * 仅首次启动时调用。
     */
    private static void scheduleFbTimeout(BaseActivity activity) {
        // Posting on the decor view runs the timer on the main thread. The timer does nothing if
        // deferredDisabled is set or Facebook already answered; otherwise it claims the Facebook
        // step and moves on to AppsFlyer.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deferredDisabled) {
                    return;
                }
                if (!fbCallbackDone) {
                    fbCallbackDone = true;
                    if (TestConfig.getInstance().isDebug()) {
                        LogUtils.log("fb\u8d85\u6642\u5617\u8a66\u8acb\u6c42ap");
                    }
                    // 触发 AF SDK 请求延迟深度链接
                    scheduleAfTimeout(activity);
                }
            }
        }, FB_TIMEOUT_MS);
    }

    /**
     * 通过 decorView 延迟执行任务。
     */
    private static void postDelayedOnWindow(Activity activity, Runnable action, long delayMs) {
        activity.getWindow().getDecorView().postDelayed(action, delayMs);
    }

    /**
     * 请求 AppsFlyer 延迟深度链接。
     * <p>
     * AF 可用时 10s 内未回调、或 AF 不可用时立即，请求默认深度链接。
     */
    private static void scheduleAfTimeout(BaseActivity activity) {
        // AppsFlyer is started before the timer so that its callback can race the timeout. When it
        // cannot be loaded, the delay is 0 and the default request follows at once, though still
        // posted asynchronously.
        final boolean afStarted = startAppsFlyer(activity);

        postDelayedOnWindow(activity, new Runnable() {
            @Override
            public void run() {
                if (deferredDisabled) {
                    return;
                }
                // Whichever of the AppsFlyer callback and this timer sets afCallbackDone first
                // wins. This class only ever sets it true, so within a process this step acts
                // once.
                if (afCallbackDone) {
                    return;
                }
                // AF 未返回，视为 AF 也失败
                afCallbackDone = true;
                if (TestConfig.getInstance().isDebug()) {
                    LogUtils.log("af\u8d85\u6642\u5617\u8a66\u8acb\u6c42dp=0");
                }
                // 请求服务端默认 ndaction
                requestDefaultNdaction(activity);
            }
        }, afStarted ? AF_TIMEOUT_MS : 0);
    }

    /**
     * 通过反射创建 AppsFlyer 实现，注册深度链接回调并启动。
     *
     * @return true 表示 AppsFlyer 实现可用并已启动；false 表示不可用
     */
    private static boolean startAppsFlyer(BaseActivity activity) {
        final long start = System.currentTimeMillis();
        AnalyticsLifecycle appsFlyerLifecycle;
        try {
            // The implementation is loaded by name; if the class is missing or cannot be
            // instantiated, AppsFlyer is treated as unavailable.
            Class<?> cls = Class.forName("com.tormelin.analytics.appsflyer.AnalyticsAppsflyerImpl");
            appsFlyerLifecycle = (AnalyticsLifecycle) cls.newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
            appsFlyerLifecycle = null;
        }

        if (appsFlyerLifecycle != null) {
            final AnalyticsLifecycle lifecycle = appsFlyerLifecycle;
            appsFlyerLifecycle.setConfig(new AppLinkHandler() {
                @Override
                public void onAppLink(AppLinkData linkData) {
                    // lifecycle.start is called only inside this callback, that is, once AppsFlyer
                    // has answered.
                    lifecycle.start(ApplicationReader.appContext);
                    if (TestConfig.getInstance().isDebug()) {
                        LogUtils.log("af\u56de\u8abf\u5230\u4f4d\uff1a" + afCallbackDone + ",link:" + (linkData != null ? linkData.url : ""));
                    }

                    String bookId = "";

                    if (linkData != null) {
                        if (!StringUtil.isEmpty(linkData.source)) {
                            bookId = parseAdGroup(linkData.source);

                            // Integer division by 10, then float division by 100, gives seconds
                            // with two truncated decimals: 2345 ms becomes 234, then 2.34.
                            float duration = (System.currentTimeMillis() - start) / 10 / 100f;

                            // 上报深度链接回调耗时
                            DeepLinkHelper.reportAdEventWithDuration(bookId, linkData.source, linkData.type, linkData.type == AdSdkType.ADMOB.ordinal(), true, duration);
                        }
                    }

                    // The duration is reported before these checks, so a late callback is still
                    // reported but opens nothing.
                    if (deferredDisabled)
                        return;
                    if (afCallbackDone)
                        return;
                    // 标记已完成，超时任务不再处理
                    afCallbackDone = true;
                    // A parsed book id is opened right away rather than added to the shelf.
                    if (!StringUtil.isEmpty(bookId)) {
                        DeepLinkHelper.openBook(activity, bookId, true);
                    } else {
                        // 即使有 AF 回调但无 bookId，也触发默认深度链接请求
                        requestDefaultNdaction(activity);
                    }
                }
            });
            appsFlyerLifecycle.init(ApplicationReader.appContext);
            appsFlyerLifecycle.stop(activity);
            return true;
        }
        return false;
    }

    /**
     * 从 JSON 的 adgroup 字段中提取 bookId：按 @ 分段，取第一个以 $ 开头的片段。
     *
     * @return 去掉 $ 的片段，失败返回空字符串
     */
    private static String parseAdGroup(String json) {
        String result = "";
        try {
            JSONObject obj = new JSONObject(json);
            String value = obj.optString("adgroup");
            if (!TextUtils.isEmpty(value)) {
                // For example, adgroup "camp @ $123 @x" splits into "camp ", " $123 " and "x".
                // After trimming, "$123" is the first piece that starts with $, and it yields
                // "123". Every $ in that piece is removed, not just the leading one. Invalid JSON
                // or a missing adgroup gives "".
                String[] parts = value.split("@");
                if (parts != null && parts.length > 0) {
                    for (String s : parts) {
                        s = s.trim();
                        if (!TextUtils.isEmpty(s) && s.startsWith("$")) {
                            result = s.replace("$", "");
                            return result.trim();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 请求服务端默认 ndaction 并执行，执行后标记不再应用。
     */
    static public void requestDefaultNdaction(BaseActivity activity) {
        UrlBuilder builder = new UrlBuilder();

        String url = builder.buildUrlWithAction(1202);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_1202>() {
            @Override
            public void onData(String url, BaseData<Response_1202> data) {
                // Skipped entirely once the preference flag is set, so the server default is
                // applied at most once across launches.
                if (data.StatusCode == BaseData.SUCCESS_CODE && !isDefaultDeferIgnored()) {
                    try {
                        Response_1202 cfg = data.get();
                        // The default is handled like any link: an openwith book id opens or
                        // shelves the book; otherwise its ndactionstr runs.
                        DeepLinkHelper.resolveOpenWithBookId(activity, cfg.defaultNdaction);
                        defaultNdactionApplied = true;
                    } catch (Throwable throwable) {
                    }
                    // Set even when applying the default threw, so a failing default is not tried
                    // again.
                    setDefaultDeferIgnored();
                }
            }
        }, new TypedDataParser(Response_1202.class));
    }

    /**
     * 分发深度链接数据到对应的处理逻辑
     */
    private static void dispatchLinkData(AppLinkData linkData, BaseViewModelActivity activity) {
        // Links for a finishing activity, or for one whose decor view has no handler yet, are
        // dropped and not retried.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Handler mainHandler = activity.getWindow().getDecorView().getHandler();

        if (mainHandler == null) {
            return;
        }
        // 用户信息未就绪或不在主线程时，1s 后重试
        if (activity.getViewModel(AccountViewModel.class).getUserCache().getValue() == null
                || Looper.myLooper() != Looper.getMainLooper()) {
            // The retry has no limit; it stops only when the activity finishes or its decor view
            // no longer has a handler.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchLinkData(linkData, activity);
                }
            }, 1000);
            return;
        }
        // 已处理保存的深度链接时不再处理
        if (linkHandled) {
            return;
        }
        // 首次启动时的 fb 延迟深度链接
        if (linkData.type == AdSdkType.FACEBOOK.ordinal() && !deferredDisabled) {
            if (TestConfig.getInstance().isDebug()) {
                LogUtils.log("fb\u56de\u8abf\u5230\u4f4d:" + fbCallbackDone + ",link:" + linkData.url);
            }
            String bookId = "";

            if (!StringUtil.isEmpty(linkData.url)) {
                // The book id is extracted here only for the report; the link itself is resolved
                // further down.
                bookId = DeepLinkHelper.extractBookIdFromLink(linkData.url);

                float duration = (System.currentTimeMillis() - startTime) / 10 / 100f;
                
                // 埋点数据-广告深度链接耗时-Facebook
                DeepLinkHelper.reportAdEventWithDuration(bookId, linkData.url, linkData.type, linkData.type == AdSdkType.ADMOB.ordinal(), true, duration);
            }

            // A Facebook callback that arrives after the timer has already moved on is reported
            // above but not acted on.
            if (fbCallbackDone) {
                return;
            }
            // 标记 fb 已回调，fb 超时任务不再处理
            fbCallbackDone = true;
            if (!StringUtil.isEmpty(linkData.url)) {
                // Setting deferredDisabled first stops the pending Facebook and AppsFlyer timers,
                // and any later AppsFlyer callback, from also opening something.
                deferredDisabled = true;
                DeepLinkHelper.resolveOpenWithBookId(activity, linkData.url);
            } else {
                // An empty Facebook link ends the 5 s wait early; the Facebook timer later finds
                // fbCallbackDone set and does nothing.
                scheduleAfTimeout(activity);
            }
        }
        else if (!TextUtils.isEmpty(linkData.url)) {
            // 默认 ndaction 已执行时不再打开
            if (!defaultNdactionApplied) {
                // Reached for any non-Facebook link, and for Facebook links once deferred handling
                // is disabled. The link is opened only if the default nd action has not run since
                // handleDynamicLink was last called.
                DeepLinkHelper.resolveOpenWithBookId(activity, linkData.url);
            }
            // Only AdMob and Facebook links get the push report, with source "1" and "2"
            // respectively.
            if (linkData.type == AdSdkType.ADMOB.ordinal() || linkData.type == AdSdkType.FACEBOOK.ordinal()) {
                String source = linkData.type == AdSdkType.ADMOB.ordinal() ? "1" : "2";
                ReportUtils.report("push", linkData.url, source);
            }
            // 上报 1029
            DeepLinkHelper.reportAdEventBySdk(linkData.url, linkData.type, linkData.type == AdSdkType.ADMOB.ordinal(), true);
            // 标记默认延迟链接不再应用
            if (!isDefaultDeferIgnored()) {
                setDefaultDeferIgnored();
            }
        }
    }
}

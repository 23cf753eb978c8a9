/*
 * Shows a banner ad in a caller's container, reusing a view already loaded for the same stub while
 * that view can still be reached. loadBanner first looks in viewCache by the stub's hash code. On
 * a hit, it moves that view into the container and re-registers adListener on the u instance kept
 * in the view's tag. On a miss, it builds a slot config and asks adManager for a p through
 * b(context); on a filled response it caches the view, reports success and attaches it. Outcomes
 * reach the caller only through the AdCallback, never through the return value.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.p;
import com.bytedance.sdk.openadsdk.t;
import com.bytedance.sdk.openadsdk.u;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BannerAdImpl {

    private static final String TAG = "ToutiaoBannerImpl";
    /**
     * Taken from ToutiaoSdkHelper.getInstance in the constructor, where c(context) is called on it
     * once before any load.
     */
    n adManager;

    /**
     * One listener shared by every banner this instance binds; all of its callbacks are empty, so
     * registering it reports nothing to the caller.
     */
    t adListener;

    private final int maxAdSlots = 5;

    /**
     * Keys are the Integer hash codes of stubs, so two stubs with equal hashCode share one entry.
     * Values are weak, so a view dropped everywhere else can be collected, after which get()
     * yields null and the next call loads a new ad.
     */
    private Map<Object, WeakReference<View>> viewCache = new HashMap<>();

    public BannerAdImpl(Context context) {
        adManager = ToutiaoSdkHelper.getInstance(context);
        adManager.c(context);
        adListener = new t() {
            @Override
            public void a(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void b(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void c(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void a(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void a(String fileName, String appName) {
            }

            @Override
            public void a() {
            }
        };
    }

    public void preload(String slotId, AdCallback callback) {
    }

    /**
     * 是否有缓存
     * -- 有缓存渲染
     * -- 没有缓存，加载广告
     *
     * @param container 容器
     * @param slotId    广告位id
     * @return 是否进行了广告位渲染
     */
    public boolean loadBanner(final ViewGroup container, String slotId, Object stub, final AdCallback callback) {
        // Cleared on both paths, so the container ends up holding only the cached view or the
        // newly loaded one.
        container.removeAllViews();
        View cacheView = null;
        // A null stub skips the cache, both on this lookup and when storing a loaded view.
        if (stub != null && viewCache.get(stub.hashCode()) != null) {
            cacheView = viewCache.get(stub.hashCode()).get();
        }
        if (cacheView != null) {
            // The tag is set only when a view enters the cache, so every cached view carries the u
            // instance it was loaded with.
            u bannerAd = (u) cacheView.getTag();
            bindListener(container.getContext(), bannerAd);
            bannerAd.a(adListener);
            ViewParent parent = cacheView.getParent();
            // After removeAllViews, parent is either null or another view group. Android allows a
            // view only one parent, so the view is detached from that other group before being
            // added here.
            if (parent != container) {
                if (parent != null) {
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(cacheView);
                    }
                }
                container.addView(cacheView);
            }
            // A cache hit returns without calling onAdSuccess.
            return true;
        }
        com.bytedance.sdk.openadsdk.a_2 slotConfig = new com.bytedance.sdk.openadsdk.a_2.a()
                .a(slotId)
                .a(true)
                .a(600, 257)
                .a();
        adManager.b(container.getContext())
                .a(slotConfig, new p.a() {
                    @Override
                    public void a(int code, String message) {
                        // With a null callback the error is dropped.
                        if (callback != null) {
                            AdvertiseError error = new AdvertiseError(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId, code, message);
                            callback.onAdError(error);
                        }
                    }

                    @Override
                    public void a(u bannerAd) {
                        // A null ad, or a null view from a(), is reported as no fill with code 600
                        // instead.
                        if (bannerAd != null && bannerAd.a() != null) {
                            View view = bannerAd.a();
                            if (stub != null) {
                                view.setTag(bannerAd);
                                viewCache.put(stub.hashCode(), new WeakReference<View>(view));
                            }
                            // Success is reported before the view is attached and before the click
                            // and show listeners are set.
                            if (callback != null) {
                                callback.onAdSuccess(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId);
                            }
                            container.addView(view);
                            // Click and show are forwarded only when the callback implements
                            // AdExtendedCallback; a plain AdCallback receives neither.
                            bannerAd.a(new u.a() {
                                @Override
                                public void a(View view, int type) {
                                    if (callback instanceof AdExtendedCallback) {
                                        ((AdExtendedCallback)callback).onAdClick(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId);
                                    }
                                }

                                @Override
                                public void b(View view, int type) {
                                    if (callback instanceof AdExtendedCallback) {
                                        ((AdExtendedCallback)callback).onAdShow(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId);
                                    }
                                }
                            });
                            bannerAd.a(adListener);
                        } else {
                            if (callback != null) {
                                AdvertiseError error = new AdvertiseError(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId, 600, "no fill ");
                                callback.onAdError(error);
                            }
                        }
                    }
                });
        // True even when the load later fails or finds no ad.
        return true;
    }

    private void bindListener(Context context, u bannerAd) {
        bannerAd.a(adListener);
    }

}

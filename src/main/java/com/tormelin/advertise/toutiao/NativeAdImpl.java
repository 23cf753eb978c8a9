/*
 * Keeps a pool of native ads per slot and renders them into containers on demand. preload requests
 * ads and appends them to adCache under the slot id. loadNative reuses a view cached for the same
 * stub if that view is still reachable; otherwise it hands the slot's pool to renderAd, which
 * shows the oldest ad. Nothing is requested on demand, so loadNative returns false until a preload
 * for that slot has succeeded and the pool still holds an ad. Views come from
 * NativeViewBinder.bindView, and a cached view's tag is read back as a NativeViewBinder.Holder.
 */
package com.tormelin.advertise.toutiao;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.af;
import com.bytedance.sdk.openadsdk.p;
import com.bytedance.sdk.openadsdk.z;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;
import com.tormelin.resources.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdImpl {

    private static final String TAG = "ToutiaoNativeImpl";
    NativeViewBinder viewBinder;
    private p adLoader;
    /**
     * Passed to the slot builder in preload.
     */
    private final int poolSize = 5;

    /**
     * Ads per slot id in arrival order; preload appends at the back and renderAd takes from the
     * front.
     */
    private Map<String, List<z>> adCache = new HashMap<>();
    /**
     * Keyed by the Integer hash code of the stub with weak values, so a view stays cached only
     * while something else still holds it.
     */
    private Map<Object, WeakReference<View>> nativeViewCache = new HashMap<>();

    public NativeAdImpl(Context context) {
        // Both the SDK instance and the loader are given the application context rather than the
        // caller's context.
        adLoader = ToutiaoSdkHelper.getInstance(context.getApplicationContext()).b(context.getApplicationContext());
        viewBinder = new NativeViewBinder(context);
    }

    /**
     * 是否有缓存
     * -- 有缓存渲染
     *
     * @return 是否进行了广告位渲染
     */
    public boolean loadNative(final ViewGroup container, final String slotId, final Object stub, final AdCallback callback) {
        // Built on each call so that events carry this call's slotId and callback. Both click
        // methods report onAdClick, and only an AdExtendedCallback receives any event.
        final af.a listener = new af.a() {
            @Override
            public void a(View view, af ad) {
                // 广告点击
                if (callback instanceof AdExtendedCallback) {
                    ((AdExtendedCallback)callback).onAdClick(AdSdkType.TOUTIAO, AdType.NATIVE, ToutiaoSdkHelper.APP_ID, slotId);
                }
            }

            @Override
            public void b(View view, af ad) {
                // 广告点击
                if (callback instanceof AdExtendedCallback) {
                    ((AdExtendedCallback)callback).onAdClick(AdSdkType.TOUTIAO, AdType.NATIVE, ToutiaoSdkHelper.APP_ID, slotId);
                }
            }

            @Override
            public void a(af ad) {
                // 广告曝光
                if (callback instanceof AdExtendedCallback) {
                    ((AdExtendedCallback)callback).onAdShow(AdSdkType.TOUTIAO, AdType.NATIVE, ToutiaoSdkHelper.APP_ID, slotId);
                }
            }
        };

        View cacheView = null;
        if (stub != null && nativeViewCache.get(stub.hashCode()) != null) {
            cacheView = nativeViewCache.get(stub.hashCode()).get();
        }
        if (cacheView != null) {
            // Assumes the cached view's tag is a NativeViewBinder.Holder. The view is rebound to
            // its own ad with this call's listener.
            NativeViewBinder.Holder holder = (NativeViewBinder.Holder) cacheView.getTag();
            viewBinder.bindView(holder.nativeAd, cacheView, null, listener);
            ViewParent parent = cacheView.getParent();
            // With a null container the view is only rebound, not attached, and true is still
            // returned.
            if (container != null && parent != container) {
                if (parent != null) {
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(cacheView);
                    }
                }
                container.addView(cacheView);
            }
            return true;
        }
        // With no cached view, the slot's pool is used. A null container leaves the pool untouched
        // but still returns true.
        List<z> list = adCache.get(slotId);
        if (list != null && list.size() > 0) {
            if (container != null) {
                renderAd(list, container, stub, listener);
            }
            return true;
        }
        // False means no view was cached for the stub and the pool for this slot is missing or
        // empty.
        return false;
    }

    private void renderAd(List<z> list, ViewGroup container, Object stub, af.a listener) {
        if (container == null) return;
        if (list.size() <= 0) return;
        // 隐藏占位
        container.removeAllViews();
        //取广告池里的一条广告展示
        z nativeAd = list.remove(0);
        Activity activity = ActivityUtil.getActivity(container);
        // b(activity) is skipped when no activity is found for the container.
        if (activity != null) {
            nativeAd.b(activity);
        }
        View root = viewBinder.bindView(nativeAd, null, null, listener);
        ViewGroup.LayoutParams layoutParams = null;
        // Resizing applies only when the bound view's tag is a NativeViewBinder.ResizableHolder
        // and the container has a String tag under the key "ratio".hashCode().
        if (root.getTag() instanceof NativeViewBinder.ResizableHolder) {
            int key = "ratio".hashCode();
            Object tag = container.getTag(key);
            if (tag instanceof String) {
                // A tag that is not a number throws on parsing. The failure is ignored and the
                // view is added with default layout params.
                try {
                    float ratio = Float.valueOf(tag.toString());
                    DisplayMetrics dm = container.getContext().getResources().getDisplayMetrics();
                    // The ratio is height per screen width. With a 1080-pixel-wide screen and
                    // "0.5", the height is capped at 540 pixels. The view is measured at exactly
                    // the screen width and at most that height, and its measured height becomes
                    // the layout height.
                    float height = dm.widthPixels * ratio;
                    root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) height, View.MeasureSpec.AT_MOST));
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, root.getMeasuredHeight());
                } catch (Throwable throwable) {
                }
            }
        }
        if (layoutParams == null) {
            container.addView(root);
        } else {
            container.addView(root, layoutParams);
        }

        // Cached only when a stub is given, so a later loadNative with a stub of the same hash
        // code shows this view again.
        if (stub != null) {
            nativeViewCache.put(stub.hashCode(), new WeakReference<View>(root));
        }
    }

    public void preload(final String slotId, final AdCallback callback) {
        com.bytedance.sdk.openadsdk.a_2 slotConfig = new com.bytedance.sdk.openadsdk.a_2.a()
                .a(slotId)
                .a(true)
                .a(640, 200)
                .a(poolSize)
                .a();

        try {
            // The callback is used without a null check in both outcomes, so preload needs a
            // non-null callback.
            adLoader.a(slotConfig, new p.c() {
                @Override
                public void a(int code, String message) {
                    Log.e(TAG, "code:" + code + ",message:" + message);
                    AdvertiseError error = new AdvertiseError(AdSdkType.TOUTIAO, AdType.NATIVE, ToutiaoSdkHelper.APP_ID, slotId, code, message);
                    callback.onAdError(error);
                }

                @Override
                public void a(List<z> list) {
                    // 更新缓存
                    List<z> temp = adCache.get(slotId);
                    // The slot's list is created on the first success and appended to afterwards.
                    // Repeated preloads can therefore grow the pool past poolSize.
                    if (temp == null) {
                        adCache.put(slotId, temp = new ArrayList<>());
                    }
                    temp.addAll(list);
                    callback.onAdSuccess(AdSdkType.TOUTIAO, AdType.NATIVE, ToutiaoSdkHelper.APP_ID, slotId);
                }
            });
        } catch (Throwable t) {
            // Only exceptions thrown while issuing the request are caught; they are printed and no
            // error reaches the callback.
            t.printStackTrace();
        }

    }

}

/*
 * Loads an ad into a container by walking a prioritized list of units. Each unit is offered to the
 * shared AdvertiseApi from AdvertiseFactory, and units it cannot handle are skipped at once. A
 * unit that fails later moves the chain to the next one through a wrapping callback. When the API
 * has no ready ad, the request is parked in the static pendingAds list and one SDK load per sdk
 * type, ad type and unit id is issued. Its result either places the ad in every waiting container
 * or reports the error to each. Failures from the wrapped callbacks are handled on the main looper
 * before the chain continues.
 */
package com.tormelin.commonlib.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseApi;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.RewardVideoCallback;
import com.tormelin.advertise.SplashAdListener;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {

    /**
     * Requests waiting for an SDK load, at most one per container, matched to load results by sdk
     * type, ad type and unit id.
     */
    private static List<PendingAd> pendingAds = new ArrayList<PendingAd>();
    /**
     * Reused buffer for collecting entries to remove; every use clears it before and after so
     * nothing carries over between calls.
     */
    private static List<PendingAd> scratch = new ArrayList<PendingAd>();

    /**
     * Returns without any callback on a null or empty list. The list is copied so failed units can
     * be removed without changing the caller's list. If no unit is accepted synchronously the
     * caller gets error 9999; failures that happen later arrive through the wrapped callback
     * instead.
     */
    public static void showAds(final ViewGroup adContainer, List<AdUnit> units, Object adDataInfo, final int imgWidth, final AdCallback callback) {
        if (units == null) {
            return;
        }
        if (units.size() == 0) {
            return;
        }
        List<AdUnit> cloned = new ArrayList<AdUnit>();
        cloned.addAll(units);
        boolean pushResult = tryLoadFrom(adContainer, cloned, adDataInfo, imgWidth, callback);
        if (!pushResult) {
            callback.onAdError(new AdvertiseError(AdSdkType.NONE, AdType.NONE, "", "", 9999, "没有广告"));
        }
    }


    private static boolean tryLoadFrom(final ViewGroup adContainer, final List<AdUnit> cloned, final Object adDataInfo, final int imgWidth, final AdCallback callback) {
        // Always tries the head of the list; the list is non-empty here because both callers check
        // its size first.
        final AdUnit unit = cloned.get(0);
        boolean pushResult = requestUnit(adContainer, unit, adDataInfo, imgWidth, wrapCallback(adContainer, cloned, adDataInfo, imgWidth, callback, unit));
        // A rejected unit (null types or unsupported pair) is dropped and the next is tried
        // recursively. Example: for [A with null sdkType, B supported], A is removed, B is
        // requested and true is returned. False comes back only when every remaining unit was
        // rejected, leaving the list empty.
        if (!pushResult) {
            cloned.remove(unit);
            if (cloned.size() > 0) {
                return tryLoadFrom(adContainer, cloned, adDataInfo, imgWidth, callback);
            }
        }
        return pushResult;
    }

    /**
     * Wraps the caller's callback so that success, show and click events pass straight through
     * while onAdError goes to postResult, which advances to the next unit. The same list object
     * and this unit are captured, so a failure removes exactly this unit. The wrapper implements
     * SplashAdListener or RewardVideoCallback when the caller's callback does, and
     * AdExtendedCallback otherwise.
     */
    private static AdCallback wrapCallback(final ViewGroup adContainer, final List<AdUnit> cloned, final Object adDataInfo, final int imgWidth, final AdCallback callback, final AdUnit unit) {
        if (callback instanceof SplashAdListener) {
            final SplashAdListener listener = (SplashAdListener) callback;
            return new SplashAdListener() {
                @Override
                public void onShown(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    listener.onShown(adSdkType, adType, adAppId, adId);
                }

                @Override
                public void onClicked(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    listener.onClicked(adSdkType, adType, adAppId, adId);
                }

                @Override
                public void onTimeout() {
                    listener.onTimeout();
                }

                @Override
                public void onCountdown(long countdown) {
                    listener.onCountdown(countdown);
                }

                @Override
                public void onAdSuccess(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    listener.onAdSuccess(adSdkType, adType, adAppId, adId);
                }

                @Override
                public void onAdError(AdvertiseError ae) {
                    // Not forwarded here; the caller hears the error only when the chain is
                    // exhausted or the container's activity is gone.
                    postResult(ae, adContainer, cloned, adDataInfo, imgWidth, callback, unit);
                }
            };
        } else if (callback instanceof RewardVideoCallback) {
            final RewardVideoCallback listener = (RewardVideoCallback) callback;
            return new RewardVideoCallback() {
                @Override
                public void onVideoStart(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    if (listener != null) {
                        listener.onVideoStart(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onVideoEnd(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    if (listener != null) {
                        listener.onVideoEnd(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onShown(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    if (listener != null) {
                        listener.onShown(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onClicked(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    if (listener != null) {
                        listener.onClicked(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onAdSuccess(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    if (listener != null) {
                        listener.onAdSuccess(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onAdError(AdvertiseError ae) {
                    // Same routing as the splash branch: the error reaches the caller from
                    // onUnitFailed, not from this method.
                    postResult(ae, adContainer, cloned, adDataInfo, imgWidth, callback, unit);
                }
            };
        } else {
            return new AdExtendedCallback() {
                @Override
                public void onShown(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    // Show and click events reach the caller only if it implements
                    // AdExtendedCallback; a plain AdCallback gets just success and error.
                    if (callback instanceof AdExtendedCallback) {
                        ((AdExtendedCallback) callback).onShown(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onClicked(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    if (callback instanceof AdExtendedCallback) {
                        ((AdExtendedCallback) callback).onClicked(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onAdSuccess(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                    if (callback != null) {
                        callback.onAdSuccess(adSdkType, adType, adAppId, adId);
                    }
                }

                @Override
                public void onAdError(AdvertiseError ae) {
                    // Unlike the splash and reward branches, the caller also hears the error
                    // directly when there is no container for the fallback chain.
                    postResult(ae, adContainer, cloned, adDataInfo, imgWidth, callback, unit);
                    if (callback != null && adContainer == null) {
                        callback.onAdError(ae);
                    }
                }
            };
        }
    }

    /**
     * 保证onAdError在UI线程回调
     */
    private static void postResult(final AdvertiseError ae, final ViewGroup adContainer, final List<AdUnit> cloned, final Object adDataInfo, final int imgWidth, final AdCallback callback, final AdUnit unit) {
        // With no container the chain stops here without notifying anyone; only the generic
        // wrapper then tells the caller itself.
        if (adContainer == null) {
            return;
        }

        Runnable errorRunnable = new Runnable() {
            @Override
            public void run() {
                onUnitFailed(ae, adContainer, cloned, adDataInfo, imgWidth, callback, unit);
            }
        };
        // Comparing loopers picks the thread: on the main thread the failure is handled inline,
        // otherwise it is posted to the container's message queue so the unit list and pendingAds
        // are changed on the UI thread.
        Looper ui = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        if (myLooper == ui) {
            errorRunnable.run();
        } else {
            adContainer.post(errorRunnable);
        }
    }


    private static void onUnitFailed(AdvertiseError ae, final ViewGroup adContainer, final List<AdUnit> cloned, final Object adDataInfo, final int imgWidth, final AdCallback callback, final AdUnit unit) {
        cloned.remove(unit);
        // After the failed unit is removed, the error is passed on when nothing is left or the
        // container's activity is finishing or destroyed, so no further unit is requested for a
        // dead screen.
        if (cloned.size() <= 0 || !isGroupAlive(adContainer)) {
            if (callback != null) {
                callback.onAdError(ae);
            }
            return;
        }
        // If all remaining units are rejected synchronously, the caller gets a generic 9999 error
        // rather than the error from the unit that failed.
        boolean result = tryLoadFrom(adContainer, cloned, adDataInfo, imgWidth, callback);
        if (!result) {
            if (callback != null) {
                callback.onAdError(new AdvertiseError(AdSdkType.NONE, AdType.NONE, "unknow", "unknow", 9999, "下发广告不支持"));
            }
        }
    }

    /**
     * A null container counts as dead, and a container whose context is not an Activity counts as
     * alive. Otherwise it is dead when the activity is finishing or, from API 17 where isDestroyed
     * exists, destroyed.
     */
    private static boolean isGroupAlive(ViewGroup adContainer) {
        boolean alive = true;
        if (adContainer != null) {
            Context ctx = adContainer.getContext();
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                if (activity == null) {
                    alive = false;
                }
                if (activity != null && activity.isFinishing()) {
                    alive = false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && activity.isDestroyed()) {
                    alive = false;
                }
            }
        } else {
            alive = false;
        }
        return alive;
    }

    /**
     * 请求广告
     */
    private static boolean requestUnit(ViewGroup adContainer, AdUnit unit, Object adDataInfo, int imgWidth, AdCallback callback) {
        // Returns true whenever the API supports the pair, even if the ad is only queued; a later
        // load failure arrives through callback.onAdError. False means the unit cannot be used at
        // all.
        final AdSdkType sdkType = unit.sdkType;
        final AdType adType = unit.adType;
        if (sdkType == null) {
            return false;
        }
        if (adType == null) {
            return false;
        }
        // Sizing applies only to non-splash ads that carry data. A Tencent native unit with ratio
        // in (0.1, 2] gets width imgWidth and height width times ratio; for example, imgWidth 600
        // and ratio 0.5625 give height 337 after truncation. A Tencent native unit outside that
        // range keeps its size, and every other pair gets match-parent width and wrap-content
        // height.
        if (adType != AdType.SPLASH && adDataInfo != null) {
            ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
            if (lp != null) {
                if (sdkType == AdSdkType.TENCENT && adType == AdType.NATIVE) {
                    if (unit.ratio > 0.1 && unit.ratio <= 2) {
                        lp.width = imgWidth;
                        lp.height = (int) (lp.width * unit.ratio);
                    }
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }
        AdvertiseApi api = AdvertiseFactory.getAdvertiser();
        // Checked before this container's old entries are dropped, so a load already running for
        // the same unit is reused even when this container started it. The new entry then takes
        // the old one's place and is served by that load.
        boolean pending = hasPending(sdkType, adType, unit.unitId);
        scratch.clear();
        // Drops whatever this container was still waiting for, so only its latest request can be
        // filled when a load completes.
        for (PendingAd ad : pendingAds) {
            if (ad.viewGroup == adContainer) {
                scratch.add(ad);
            }
        }
        pendingAds.removeAll(scratch);
        scratch.clear();
        if (api.isSupport(sdkType, adType)) {
            // True means the API placed an ad straight away and nothing is queued.
            boolean adUpdate = api.configAdvertise(adContainer, sdkType, adType, unit.unitId, adDataInfo, callback);
            if (!adUpdate) {
                PendingAd pendingAd = new PendingAd(adContainer, sdkType, adType, unit.unitId, adDataInfo, callback);
                // Only the first container waiting on a unit starts an SDK load; later ones wait
                // in pendingAds for the same result.
                if (!pending) {
                    requestFromSdk(api, pendingAd);
                }
                pendingAds.add(pendingAd);
            }
            return true;
        }
        return false;
    }

    private static boolean hasPending(AdSdkType sdkType, AdType adType, String adId) {
        for (PendingAd ad : pendingAds) {
            if (ad.sdkType == sdkType && ad.adType == adType && adId.equals(ad.unitId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The callback carries only the unit key, so its result applies to every container waiting on
     * that key, not just the one that started the load.
     */
    private static void requestFromSdk(AdvertiseApi api, final PendingAd pending) {
        AdCallback cb = new AdCallback() {
            @Override
            public void onAdSuccess(AdSdkType adSdkType, AdType adType, String adAppId, String adId) {
                resolvePending(pending.sdkType, pending.adType, adAppId, pending.unitId);
            }

            @Override
            public void onAdError(AdvertiseError ae) {
                failPending(pending.sdkType, pending.adType, ae.adAppId, pending.unitId, ae);
            }
        };
        api.requestAd(pending.sdkType, pending.adType, pending.unitId, cb);
    }

    /**
     * All entries for the key are removed before their callbacks run, so a wrapped callback that
     * moves on to the next unit sees a list without them.
     */
    private static void failPending(AdSdkType sdkType, AdType adType, String adAppId, String unitId, AdvertiseError ae) {
        List<PendingAd> matched = findPending(sdkType, adType, unitId);
        pendingAds.removeAll(matched);
        for (PendingAd pending : matched) {
            pending.callback.onAdError(ae);
        }
    }

    private static List<PendingAd> findPending(AdSdkType sdkType, AdType adType, String adId) {
        List<PendingAd> matched = new ArrayList<PendingAd>();
        for (PendingAd ad : pendingAds) {
            if (ad.sdkType == sdkType && ad.adType == adType && adId.equals(ad.unitId)) {
                matched.add(ad);
            }
        }
        return matched;
    }

    /**
     * Offers the loaded ad to each waiting container in list order, and containers that accept it
     * get onAdSuccess. Those that do not are re-queued, and one new load is started for them.
     * Example: three containers wait on a unit and only the first accepts, so the other two go
     * back into pendingAds and a single requestFromSdk covers both.
     */
    private static void resolvePending(AdSdkType sdkType, AdType adType, String adAppId, String unitId) {
        AdvertiseApi api = AdvertiseFactory.getAdvertiser();
        List<PendingAd> matched = findPending(sdkType, adType, unitId);
        // A result for a key nobody waits on any more, for instance because the container moved to
        // another unit, is ignored.
        if (matched.size() <= 0) {
            return;
        }
        pendingAds.removeAll(matched);
        scratch.clear();
        for (PendingAd pending : matched) {
            boolean adUpdate = api.configAdvertise(pending.viewGroup, pending.sdkType, pending.adType, pending.unitId, pending.data, pending.callback);
            if (adUpdate) {
                scratch.add(pending);
                if (pending.callback != null) {
                    pending.callback.onAdSuccess(pending.sdkType, pending.adType, adAppId, unitId);
                }
            }
        }
        matched.removeAll(scratch);
        scratch.clear();
        if (matched.size() > 0) {
            PendingAd p = matched.get(0);
            requestFromSdk(api, p);
            pendingAds.addAll(matched);
        }
    }

    /**
     * 判断广告是否可以支持
     */
    public static boolean isAnySupported(List<AdUnit> units) {
        // True as soon as one unit has both types set and the aggregate API supports the pair; an
        // empty list gives false.
        for (AdUnit unit : units) {
            AdSdkType sdkType = unit.sdkType;
            AdType adType = unit.adType;
            if (sdkType != null && adType != null && AdvertiseFactory.getAdvertiser().isSupport(sdkType, adType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One candidate ad slot from the server; ratio is height over width and is used only to size
     * Tencent native ads.
     */
    public static class AdUnit {
        public String unitId;
        public AdSdkType sdkType;
        public AdType adType;
        public float ratio;
    }

    /**
     * A request waiting for an SDK load: the container to fill, the unit key, the data passed to
     * configAdvertise and the callback to notify.
     */
    private static class PendingAd {
        ViewGroup viewGroup;
        private AdSdkType sdkType;
        Object data;
        AdCallback callback;
        AdType adType;
        public String unitId;

        public PendingAd(ViewGroup viewGroup, AdSdkType sdkType, AdType adType, String unitId, Object adDataInfo, AdCallback callback) {
            this.viewGroup = viewGroup;
            this.sdkType = sdkType;
            this.data = adDataInfo;
            this.unitId = unitId;
            this.callback = callback;
            this.adType = adType;
        }
    }
}

/*
 * Implements AdvertiseApi for the TOUTIAO SDK only, sending each request to one of four helpers
 * chosen by AdType. init must run first, because it builds the splash, reward video, native banner
 * and custom banner helpers that configAdvertise dereferences; calling configAdvertise earlier
 * throws NullPointerException. isSupport and configAdvertise accept the same four types: SPLASH,
 * REWARDED_VIDEO, NATIVE and BANNER. Seven other interface methods throw RuntimeException instead
 * of returning a default.
 */
package com.tormelin.advertise.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseApi;
import com.tormelin.advertise.RewardAd;
import com.tormelin.advertise.RewardAdListener;
import com.tormelin.advertise.SplashAdListener;
import com.tormelin.advertise.SplashListener;

public class AdvertiseImpl implements AdvertiseApi {

    private static final String TAG = "AdvertiseImpl";

    private ToutiaoSplash splashImpl;
    private ToutiaoRewardVideo rewardImpl;
    private ToutiaoNativeBanner nativeBannerImpl;
    private ToutiaoCustomBanner normalBannerImpl;

    /**
     * Only the splash helper is built without the context. Calling init again replaces all four
     * helpers.
     */
    @Override
    public void init(Context context, String appId, String appKey) {
        splashImpl = new ToutiaoSplash();
        rewardImpl = new ToutiaoRewardVideo(context);
        nativeBannerImpl = new ToutiaoNativeBanner(context);
        normalBannerImpl = new ToutiaoCustomBanner(context);
    }

    @Override
    public View getAdView(Context context, int id, String aaid, int type) {
        // Throws for every input, unlike AdvertiseApiAdapter, which returns null here.
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public void bindView(View contentView, int id, String aaid) {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public boolean isSupportGoogleAds() {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    @Deprecated
    public void fetchSplashAD(Activity context, ViewGroup mContainer, View bottomContainer, String posId, SplashListener splashListener, AdSdkType sdkType) {
        // Only TOUTIAO requests reach SplashAd.show; any other SDK type returns without calling
        // the listener.
        if (sdkType == AdSdkType.TOUTIAO) {
            SplashAd.show(context, mContainer, posId, splashListener);
        }
    }

    @Override
    public void hideAd() {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public String getAAId() {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public RewardAd loadRewardAd(Context context, String posId, AdSdkType sdkType, RewardAdListener listener , boolean isSkippable) {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String placementId, ViewGroup container) {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public boolean configAdvertise(ViewGroup container, AdSdkType sdkType, AdType adType, String posId, Object bindObj, AdCallback callback) {
        // Non-TOUTIAO types return false before the switch; for TOUTIAO, a null adType makes the
        // switch throw NullPointerException.
        if (sdkType != AdSdkType.TOUTIAO) {
            return false;
        }

        switch (adType) {
            case SPLASH:
                // The cast requires a SplashAdListener for SPLASH; any other AdCallback
                // implementation throws ClassCastException here.
                return splashImpl.showSplash(container, posId, bindObj, (SplashAdListener) callback);
            case REWARDED_VIDEO:
                return rewardImpl.showRewardVideo(container, posId, bindObj, callback);
            case NATIVE:
                return nativeBannerImpl.loadBanner(container, posId, bindObj, callback);
            case BANNER:
                return normalBannerImpl.loadBanner(container, posId, bindObj, callback);
        }
        // Unrouted types end here. For example, TOUTIAO with NORMAL_BANNER returns false, because
        // normalBannerImpl is reached only through BANNER.
        return false;
    }

    // 是否支持了 type，应该在这只做支持类型的判断
    @Override
    public boolean isSupport(AdSdkType sdkType, AdType adType) {
        // These four cases match the types configAdvertise routes to a helper.
        if (sdkType == AdSdkType.TOUTIAO) {
            switch (adType) {
                case SPLASH:
                case REWARDED_VIDEO:
                case NATIVE:
                case BANNER:
                    return true;
            }
        }
        return false;
    }

    @Override
    public void requestAd(AdSdkType sdkType, AdType adType, String posId, AdCallback callback) {

        // Requests for any non-TOUTIAO SDK type return at once.
        if (sdkType != AdSdkType.TOUTIAO) {
            return;
        }

        switch (adType) {
            case SPLASH:
                break;
            case REWARDED_VIDEO:
                break;
            case NATIVE:
                break;
            case BANNER:
                break;
        }
    }

    @Override
    public void onDestroy(Activity activity) {

    }
}

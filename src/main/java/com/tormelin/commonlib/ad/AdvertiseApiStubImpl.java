/*
 * Implements AdvertiseApi with no behaviour: every method returns at once, void methods do
 * nothing, and every result is false or null, except isSupportGoogleAds, which reports true.
 */
package com.tormelin.commonlib.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseApi;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.RewardAd;
import com.tormelin.advertise.RewardAdListener;
import com.tormelin.advertise.SplashListener;

public class AdvertiseApiStubImpl implements AdvertiseApi {
    @Override
    public void init(Context context, String deviceId, String channelId) {

    }

    @Override
    public <T extends AdCallback> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType, String value, Object obj, T adCallback) {
        return false;
    }

    @Override
    public void requestAd(AdSdkType sdkType, AdType rewardVideo, String value, AdCallback adCallback) {

    }

    @Override
    public View getAdView(Context context, int postion, String adStyle, int imgWidth) {
        return null;
    }

    @Override
    public void bindView(View adContentView, int postion, String Gravitytype) {

    }

    /**
     * The only method with a positive answer; it is not tied to any SDK check.
     */
    @Override
    public boolean isSupportGoogleAds() {
        return true;
    }

    @Override
    public void fetchSplashAD(Activity activity, ViewGroup adContainer, View placeholder, String adLoc, SplashListener adLis, AdSdkType adSwitchType) {

    }

    @Override
    public void hideAd() {

    }

    @Override
    public String getAAId() {
        return null;
    }

    @Override
    public RewardAd loadRewardAd(Context context, String adLoc, AdSdkType sdkType, RewardAdListener rewardAdListener, boolean mute) {
        return null;
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String placementId, ViewGroup nativeAdContainer) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Every pair is reported unsupported, so AdLoader.requestUnit would reject each unit given to
     * it.
     */
    @Override
    public boolean isSupport(AdSdkType adSdkType, AdType adType) {
        return false;
    }
}

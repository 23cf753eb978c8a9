/*
 * Gives empty or null-returning bodies for most AdvertiseApi methods, so a subclass overrides only
 * what its SDK supports. configAdvertise, isSupport and requestAd get no body here, so every
 * concrete subclass must still write them.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdvertiseApiAdapter implements AdvertiseApi {

    @Override
    public void init(Context context, String appId, String appKey) {

    }

    @Override
    public View getAdView(Context context, int id, String aaid, int type) {
        // A subclass that does not override this yields no view at all.
        return null;
    }

    @Override
    public void bindView(View contentView, int id, String aaid) {

    }

    @Override
    public boolean isSupportGoogleAds() {
        return false;
    }

    @Override
    public void fetchSplashAD(Activity context, ViewGroup mContainer,
                              View skipContainer, String posId,
                              SplashListener splashListener, AdSdkType sdkType) {

    }

    @Override
    public void hideAd() {

    }

    @Override
    public String getAAId() {
        return null;
    }

    @Override
    public RewardAd loadRewardAd(Context context, String posId, AdSdkType sdkType, RewardAdListener listener, boolean skippable) {
        // Returns null rather than a DefaultRewardAd, so a caller gets no RewardAd object unless a
        // subclass supplies one.
        return null;
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String placementId, ViewGroup container){

    }

    @Override
    public void onDestroy(Activity activity) {

    }

}

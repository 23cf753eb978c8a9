package com.tormelin.advertise;

/**
 * 广告全程回调，把广告的每个时间点都暴露出来
 */
public interface AdExtendedCallback extends AdCallback {

    // 广告渲染
    void onShown(AdSdkType sdkType, AdType adType, String adAppId, String posId);

    // 广告点击
    void onClicked(AdSdkType sdkType, AdType adType, String adAppId, String posId);

}

package com.tormelin.advertise;

/**
 * 视频广告播放回调
 */
public interface RewardVideoCallback extends AdExtendedCallback {

    /**
     * 视频开始播放
     */
    void onVideoStart(AdSdkType sdkType, AdType adType, String adAppId, String posId);

    /**
     * 视频结束播放
     */
    void onVideoEnd(AdSdkType sdkType, AdType adType, String adAppId, String posId);
}

package com.tormelin.advertise;

/**
 * 广告回调，最根基
 */
public interface AdCallback {

    // 广告加载成功
    void onAdSuccess(AdSdkType sdkType, AdType adType, String adAppId, String posId);

    /**
     * 广告加载失败
     * @param adError 错误实体对象
     */
    void onAdError(AdvertiseError adError);
}

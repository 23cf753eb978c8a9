package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告接口
 */
public interface AdvertiseApi {

    // 初始化广告sdk
    void init(Context context, String appId, String appKey);

    // 获得广告view
    View getAdView(Context context, int id, String aaid, int type);

    // 自身广告控件点击上报
    void bindView(View contentView, int id, String aaid);

    /**
     * Toutiao's AdvertiseImpl throws here instead of returning false.
     */
    boolean isSupportGoogleAds();

    /**
     * Superseded by configAdvertise with a SplashAdListener; kept for older splash callers.
     */
    @Deprecated
    void fetchSplashAD(Activity context, ViewGroup mContainer, View bottomContainer, String adId, SplashListener splashListener, AdSdkType sdkType);

    void hideAd();

    // 获得自己广告appId
    String getAAId();

    /**
     * 加载各家广告 激励视频
     * @param context 上下文对象
     * @param posId 对应sdk代码位
     * @param sdkType sdk Type
     * @param listener rewardAd 的监听对象
     * @param isSkippable 是否可以跳过
     * @return
     */
    RewardAd loadRewardAd(Context context, String posId, AdSdkType sdkType, RewardAdListener listener, boolean isSkippable);

    //展示facebook
    void loadFaceBookNativeAd(Context context, String placementId, ViewGroup container);

    /**
     * 展示广告到容器view
     *
     * @param container 容器，必须是可控制的容器viewGroup 用作外部可能需要管理技术或者是否无效（比如切换页面了需要停止广告运行）
     * @param sdkType   sdk类型
     * @param adType    广告类型
     * @param posId     对应sdk代码位
     * @param bindObj   绑定信息对象, 不同广告sdk具体对象
     * @param callback  对应 广告sdk回调
     * @return true表示sdk支持广告类型并且匹配类型成功 false 则相反
     */
    <T extends AdCallback> boolean configAdvertise(ViewGroup container, AdSdkType sdkType, AdType adType,
                                                   String posId, Object bindObj,
                                                   T callback);

    /**
     * 判断该广告sdk 是否支持该类型广告
     * @return true 支持
     */
    boolean isSupport(final AdSdkType sdkType, AdType adType);

    /**
     * 初步申请对应的sdk adType 类型的广告
     * @param adType  广告类型
     * @param posId 对应sdk代码位
     */
    void requestAd(final AdSdkType sdkType, AdType adType, String posId, AdCallback callback);

    // 通知activity 销毁消息
    void onDestroy(final Activity activity);
}

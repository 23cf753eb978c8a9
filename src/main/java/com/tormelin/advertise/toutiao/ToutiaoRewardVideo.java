/*
 * Loads a rewarded video ad and shows it as soon as it loads, forwarding load, show, click, close,
 * play-error and reward-verification events to the caller's callback. showRewardVideo passes the
 * container's context to loadRewardVideo. The load handler there reports success, attaches the
 * interaction and download listeners, then shows the ad on that context as an Activity. Download
 * state lives in an instance field, so it carries across every ad this object shows.
 */
package com.tormelin.advertise.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.RewardVideoCallback;
import com.tormelin.advertise.SplashAdListener;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;

public class ToutiaoRewardVideo {

  private static final String TAG = "ToutiaoSplashImpl";
  TTAdManager adManager;
  private static final int SPLASH_TIMEOUT = 5000;
  private boolean downloading;

  /**
   * Obtains the SDK manager for the context and asks the SDK to request any needed permissions.
   */
  public ToutiaoRewardVideo(Context context) {
    adManager = ToutiaoSdkHelper.getAdSdk(context);

    ToutiaoSdkHelper.getAdSdk(context).requestPermissionIfNecessary(context);
  }

  /**
   * 显示激励视频广告
   */
  public boolean showRewardVideo(final ViewGroup container, final String adSlotId,
                               final Object extra, final AdCallback callback) {
    // The callback is cast to AdExtendedCallback, so it must be one or null, or a
    // ClassCastException is thrown. The value 1 is passed as the request type, and true is
    // returned before the ad loads.
    loadRewardVideo(container.getContext(), adSlotId, 1, (AdExtendedCallback) callback);
    return true;
  }

  private void loadRewardVideo(Context context, final String adId, int requestType, final AdExtendedCallback callback) {
    TTAdNative mTTAdNative = adManager.createAdNative(context);
    // The reward name, amount, user id and media extra are fixed values, and requestType sets the
    // orientation.
    AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(adId) //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080,1920)
            .setRewardName("金币")
            .setRewardAmount(3)
            .setUserID("user123")           //用户id
            .setMediaExtra("media_extra")         //附加参数
            .setOrientation(requestType)              //请求类型
            .build();
    //请求广告
    mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
      // Caching is not waited for; the ad is shown from onRewardVideoAdLoad instead.
      @Override
      public void onRewardVideoCached() {

      }

      //请求广告失败的回调
      @Override
      public void onError(int code, String message) {
        if (null != callback) {
          AdvertiseError error = new AdvertiseError(
              AdSdkType.TOUTIAO,
              AdType.REWARDED_VIDEO,
              ToutiaoSdkHelper.appId,
              adId,
              code,
              message);
          callback.onAdError(
              error
          );
        }
      }

      @Override
      public void onRewardVideoAdLoad(TTRewardVideoAd rewardAd) {
        if (null != callback) {
          // Success means the ad has loaded, not that it has been shown or rewarded.
          callback.onAdSuccess(
              AdSdkType.TOUTIAO,
              AdType.REWARDED_VIDEO,
              ToutiaoSdkHelper.appId,
              adId
          );
        }
        // onAdShow and onAdVideoBarClick call the callback without a null check, so a non-null
        // callback is expected once the ad plays.
        rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
          @Override
          public void onAdShow() {
            //广告展示
            callback.onShown(
                AdSdkType.TOUTIAO,
                AdType.REWARDED_VIDEO,
                ToutiaoSdkHelper.appId,
                adId
            );
          }

          @Override
          public void onAdVideoBarClick() {
            callback.onClicked(
                AdSdkType.TOUTIAO,
                AdType.REWARDED_VIDEO,
                ToutiaoSdkHelper.appId,
                adId
            );
          }

          //播放完成回调
          @Override
          public void onAdClose() {
            // Closing the ad, not finishing playback, is reported as onVideoEnd, and only to a
            // RewardVideoCallback.
            if (callback instanceof RewardVideoCallback) {
              ((RewardVideoCallback) callback).onVideoEnd(
                  AdSdkType.TOUTIAO,
                  AdType.REWARDED_VIDEO,
                  ToutiaoSdkHelper.appId,
                  adId
              );
            }
          }

          // Completion and skips are not reported.
          @Override
          public void onVideoComplete() {

          }

          //视频播放失败的回调
          @Override
          public void onVideoError() {
            if (null != callback) {
              // The SDK gives no code for this event, so a fixed code of 999 and a fixed message
              // are used.
              AdvertiseError error = new AdvertiseError(
                  AdSdkType.TOUTIAO,
                  AdType.REWARDED_VIDEO,
                  ToutiaoSdkHelper.appId,
                  adId,
                  999,
                  "rewardVideoAd  play error");
              callback.onAdError(
                  error
              );
            }
          }

          @Override
          public void onSkippedVideo() {

          }

          // onVideoStart is sent on reward verification whatever isRewardValid, rewardAmount and
          // errorMsg hold, and none of them is passed on.
          @Override
          public void onRewardVerify(boolean isRewardValid, int rewardAmount, String errorMsg) {
            //奖励校验回调结果
            if (callback instanceof  RewardVideoCallback) {
              ((RewardVideoCallback)callback).onVideoStart(
                  AdSdkType.TOUTIAO,
                  AdType.REWARDED_VIDEO,
                  ToutiaoSdkHelper.appId,
                  adId
              );
            }
          }
        });
        // The downloading flag belongs to the instance, so it is shared across every reward ad
        // shown by this object. Only the onIdle() callback resets it.
        rewardAd.setDownloadListener(new TTAppDownloadListener() {

          @Override
          public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // The flag is set on the first active-download event and left set for later ones.
            if (!downloading) {
              downloading = true;
            }
          }

          @Override
          public void onDownloadFinished(long totalBytes, String fileName, String appName) {

          }

          @Override
          public void onInstalled(String fileName, String appName) {

          }

          @Override
          public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

          }

          @Override
          public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

          }

          @Override
          public void onIdle() {
            downloading = false;
          }
        });
        try {
          // Showing needs an Activity; any other context fails the cast, which is caught and
          // printed, so the ad is not shown and no further callback follows.
          rewardAd.showRewardVideoAd((Activity) context);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });
  }

  private static void countdown(final ViewGroup container, final SplashAdListener listener, final long millis) {
    if (container == null) {
      return;
    }
    if (millis > 0) {
      final long next = millis - 1000;

      listener.onCountdown(next);

      container.postDelayed(new Runnable() {
        @Override
        public void run() {
          countdown(container, listener, next);
        }
      }, 1000);
    }
    else {
      listener.onTimeout();
    }
  }

}

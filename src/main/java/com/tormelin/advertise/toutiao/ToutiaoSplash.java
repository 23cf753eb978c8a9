/*
 * Shows a splash ad in a container, with a fallback timer that reports a timeout if the SDK never
 * answers. showSplash posts the fallback, then loads the ad with a 5000 ms SDK timeout, and an
 * error, a timeout or a load each cancel the fallback. On load, the splash view replaces the
 * container's content and the SDK countdown is turned off. On first show, countdown then sends
 * one-second ticks to the listener. The container's R.id.tag_ticking tag is set when ticking
 * starts and cleared on skip or time over, which stops countdown.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.SplashAdListener;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;

public class ToutiaoSplash {

  private static final String TAG = "ToutiaoSplashImpl";

  /**
   * Used as the SDK load timeout, as the base of the fallback delay and as the countdown's
   * starting value.
   */
  private static final int SPLASH_TIMEOUT = 5000;

  /**
   * 显示开屏广告
   */
  public boolean showSplash(final ViewGroup container, final String adSlotId,
                              final Object extra, final SplashAdListener listener) {
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        listener.onTimeout();
      }
    };

    // The fallback fires after 5000 + 1000 = 6000 ms, one second past the SDK's own load timeout,
    // so the SDK's onTimeout normally arrives first.
    container.postDelayed(runnable, SPLASH_TIMEOUT + 1000);

    Context context = container.getContext();
    // The SDK manager uses the application context, while the loader uses the container's context.
    TTAdManager adManager = ToutiaoSdkHelper.getAdSdk(context.getApplicationContext());
    //创建广告加载对象
    TTAdNative mTTAdNative = adManager.createAdNative(context);
    //创建广告请求参数
    AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(adSlotId) //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .build();
    //请求广告，对请求回调的广告作渲染处理
    mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
      @Override
      @MainThread
      public void onError(int code, String message) {
        if (null != runnable) {
          // Cancelling the fallback keeps the listener from hearing a second timeout after this
          // error.
          container.removeCallbacks(runnable);
        }
        AdvertiseError error = new AdvertiseError(
                AdSdkType.TOUTIAO,
                AdType.SPLASH,
                ToutiaoSdkHelper.appId,
                adSlotId,
                code,
                message);
        listener.onAdError(
                error
        );
        Log.d(TAG, "code:" + code + ",message:" + message);
      }

      @Override
      @MainThread
      public void onTimeout() {
        if (null != runnable) {
          container.removeCallbacks(runnable);
        }
        listener.onTimeout();
        Log.e(TAG, "onTimeout");
      }

      @Override
      @MainThread
      public void onSplashAdLoad(TTSplashAd ad) {
        Log.d(TAG, "开屏广告请求成功");
        if (null != runnable) {
          container.removeCallbacks(runnable);
        }
        View view = ad.getSplashView();
        // Any earlier content is cleared so the splash view is the only child.
        container.removeAllViews();
        //把开屏广告view添加到ViewGroup中
        container.addView(view);
        // The view is attached before ad.setNotAllowSdkCountdown() is called and before the interaction listener is set.
        ad.setNotAllowSdkCountdown();

        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
          @Override
          public void onAdClicked(View view, int i) {
            //开屏广告点击
            Log.d(TAG, "onAdClicked");
            if (null != listener) {
              listener.onClicked(
                      AdSdkType.TOUTIAO,
                      AdType.SPLASH,
                      ToutiaoSdkHelper.appId,
                      adSlotId
              );
            }
          }

          @Override
          public void onAdShow(View view, int i) {
            //开屏广告展示
            Log.d(TAG, "onAdShow");

            if (null != listener) {
              listener.onShown(
                    AdSdkType.TOUTIAO,
                    AdType.SPLASH,
                    ToutiaoSdkHelper.appId,
                    adSlotId
              );
            }

            //每个view只启动一次倒计时
            if (view.getTag(R.id.tag_ticking) == null) {
              view.setTag(R.id.tag_ticking, true);
              // The container tag lets countdown run. From 5000 the listener gets onCountdown with
              // 4000, 3000, 2000, 1000 and 0, the first at once and the rest one second apart,
              // then onTimeout.
              container.setTag(R.id.tag_ticking, true);

              // The countdown ends in onTimeout unless the skip or time-over callbacks have
              // already ended the splash.
              countdown(container, listener, SPLASH_TIMEOUT);
            }
          }

          @Override
          public void onAdSkip() {
            Log.d(TAG, "onAdSkip");
            // Clearing the container tag makes the next pending tick return early, so the
            // countdown does not report a second timeout.
            container.setTag(R.id.tag_ticking, null);
            listener.onTimeout();
          }

          @Override
          public void onAdTimeOver() {
            Log.d(TAG, "onAdTimeOver");
            container.setTag(R.id.tag_ticking, null);
            listener.onTimeout();
          }
        });
        //下载类广告
        if (ad.getInteractionType() == 4) {
          // The download listener is attached only for interaction type 4.
          ad.setDownloadListener(new TTAppDownloadListener() {
            // Per-listener flag, so the first active-download log is written once; no handler here
            // clears it.
            boolean downloading = false;

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
              if (!downloading) {
                Log.d(TAG, "下载中...");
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
              Log.d(TAG, "下载暂停...");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
              Log.d(TAG, "下载失败...");
            }

            @Override
            public void onIdle() {

            }
          });
        }
      }
    }, SPLASH_TIMEOUT);
    // Returns true immediately, and results reach the listener later.
    return true;
  }

  /**
   * Ticks every 1000 ms until the remaining time reaches zero, then calls onTimeout. If the
   * container is null or the splash has already ended, nothing is ticked.
   */
  private static void countdown(final ViewGroup container, final SplashAdListener listener, final long millis) {
    if (container == null || container.getTag(R.id.tag_ticking) == null) {
      return;
    }
    if (millis > 0) {
      // Each tick subtracts 1000 ms, so a start that is not a multiple of 1000 ends on a negative
      // count: 1500 reports 500 then -500 before onTimeout.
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

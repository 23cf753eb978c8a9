/*
 * Requests one express banner ad sized from the container's layout, renders it, and puts the
 * rendered view into the container, reporting load and render results to an AdCallback. The
 * constructor obtains the SDK manager, and loadBanner builds the ad slot and starts the request.
 * Its load handler stores the ad, passes it to bindAd, then calls render(). The listener from
 * bindAd forwards clicks, shows, render failures and render successes, and on success swaps the
 * container's content; destroy() releases the last stored ad.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;

import java.util.List;

/**
 * This banner is requested through loadNativeExpressAd, unlike the native banner. A held Glide
 * RequestManager is tied to the given context.
 */
public class ToutiaoCustomBanner {

  private static final String TAG = "ToutiaoCustomBannerImpl";

  /**
   * Most recently loaded ad; each successful load replaces it, and destroy() releases whichever
   * one it holds.
   */
  TTNativeExpressAd ad;

  TTAdManager adManager;

  private RequestManager requestManager;

  /**
   * Obtains the SDK manager for the context, creates a Glide request manager bound to the same
   * context, and asks the SDK to request any permissions it needs.
   */
  public ToutiaoCustomBanner(Context context) {
    adManager = ToutiaoSdkHelper.getAdSdk(context);

    requestManager = Glide.with(context);

    adManager.requestPermissionIfNecessary(context);
  }

  /**
   * 加载Banner
   */
  public boolean loadBanner(final ViewGroup container, final String adSlotId,
                            final Object extra, final AdCallback callback) {
    // Default express size in dp, kept when the layout height is not a positive pixel value, such
    // as MATCH_PARENT or WRAP_CONTENT.
    int width = 400;
    int height = 100;
    ViewGroup.LayoutParams lp = container.getLayoutParams();
    final Resources res = container.getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    // 将布局的像素尺寸换算为dp
    if (lp.height > 0) {
      // Both branches add one after truncation, so a 1080px layout width at density 3.0 gives 361;
      // when the width is not fixed, a 1080px screen at the same density also gives 361.
      width = lp.width > 0 ? (int) (lp.width / dm.density) + 1 : (int) (dm.widthPixels / dm.density) + 1;
      // Height follows the same rule, so 301px at density 3.0 truncates to 100 and becomes 101.
      height = (int) (lp.height / dm.density) + 1;
    }

    TTAdNative adNative = adManager.createAdNative(container.getContext());
    AdSlot adSlot =
            new AdSlot.Builder()
                    .setCodeId(adSlotId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 100)
                    .setExpressViewAcceptedSize((float) width, (float) height)
                    .setNativeAdType(1)
                    .setAdCount(1)
                    .build();

    // Only exceptions thrown while starting the request are caught and printed; the outcome
    // reaches the caller solely through the callback.
    try {
      adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String message) {
          // A null callback is allowed, and the error is then dropped.
          if (null != callback) {
            AdvertiseError error = new AdvertiseError(
                    AdSdkType.TOUTIAO,
                    AdType.NORMAL_BANNER,
                    ToutiaoSdkHelper.appId,
                    adSlotId,
                    code,
                    message);
            callback.onAdError(
                    error
            );
          }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {

          // A null or empty result returns here without calling the callback, so the caller hears
          // neither success nor error.
          if (list == null || list.size() == 0) {
            return;
          }
          ad = list.get(0);
          // The value 30000 is passed to the ad before binding. Because it is set before the
          // listener is attached and before render() runs, the setting applies to this render.
          ad.setSlideIntervalTime(30000);

          // The listener is attached before render() so that render success or failure reaches the
          // callback.
          bindAd(ad, container, adSlotId, callback);

          ad.render();
        }
      });
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    // True is returned as soon as the request is issued, whatever its later result.
    return true;
  }

  private void bindAd(final TTNativeExpressAd ad,
                      final ViewGroup container, final String adSlotId,
                      final AdCallback callback) {
    if (null == ad) {
      return;
    }
    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
      @Override
      public void onAdClicked(View view, int i) {
        // Clicks and shows are reported only to an AdExtendedCallback; instanceof is false for
        // null, so a null callback needs no separate check.
        if (callback instanceof AdExtendedCallback) {
          ((AdExtendedCallback) callback).onClicked(
                  AdSdkType.TOUTIAO,
                  AdType.NORMAL_BANNER,
                  ToutiaoSdkHelper.appId,
                  adSlotId
          );
        }
      }

      @Override
      public void onAdShow(View view, int i) {
        if (callback instanceof AdExtendedCallback) {
          ((AdExtendedCallback) callback).onShown(
                  AdSdkType.TOUTIAO,
                  AdType.NORMAL_BANNER,
                  ToutiaoSdkHelper.appId,
                  adSlotId
          );
        }
      }

      @Override
      public void onRenderFail(View view, String msg, int code) {
        if (null != callback) {
          AdvertiseError error = new AdvertiseError(
                  AdSdkType.TOUTIAO,
                  AdType.NORMAL_BANNER,
                  ToutiaoSdkHelper.appId,
                  adSlotId,
                  code,
                  msg);
          callback.onAdError(
                  error
          );
        }
      }

      @Override
      public void onRenderSuccess(View view, float width, float height) {
        if (null != callback) {
          callback.onAdSuccess(
                  AdSdkType.TOUTIAO,
                  AdType.NORMAL_BANNER,
                  ToutiaoSdkHelper.appId,
                  adSlotId
          );
        }
        // Success is reported before the view is inserted, and clearing the container first leaves
        // the rendered ad as its only child.
        container.removeAllViews();
        container.addView(view);
      }
    });
  }

  public void destroy() {
    // Does nothing until an ad has loaded.
    if (ad != null) {
      ad.destroy();
    }
  }
}

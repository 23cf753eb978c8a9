/*
 * Requests one banner express ad sized from the container's layout, renders it, and puts the
 * rendered view into the container, reporting results to an AdCallback. The constructor creates a
 * single ad loader that every loadBanner call reuses. The load handler stores the first ad, binds
 * the listener through bindAd and calls render(). Render success replaces the container's content,
 * and destroy() releases the last stored ad.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;

import java.util.List;

public class ToutiaoNativeBanner {

  private static final String TAG = "ToutiaoNativeImpl";

  /**
   * Loader created once from the application context and shared by every load of this instance.
   */
  private TTAdNative adLoader;

  /**
   * Last loaded ad, overwritten by each successful load and released by destroy().
   */
  TTNativeExpressAd ad;

  private final int type = 1;

  public ToutiaoNativeBanner(Context context) {
    // Both the SDK manager and the loader use the application context, not the context passed in.
    this.adLoader = ToutiaoSdkHelper.getAdSdk(context.getApplicationContext()).createAdNative(context.getApplicationContext());
  }

  /**
   * 加载Banner
   */
  public boolean loadBanner(final ViewGroup container, final String adSlotId,
                            final Object extra, final AdCallback callback) {
    // Defaults in dp, kept unless the layout height is a positive pixel value.
    int width = 400;
    int height = 100;
    ViewGroup.LayoutParams lp = container.getLayoutParams();
    final Resources res = container.getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    // 将布局的像素尺寸换算为dp
    if (lp.height > 0) {
      // Pixels are divided by density and rounded up by one, so 1080px at density 3.0 gives 361.
      // With no fixed width, the screen width in dp stands in for the width.
      width = lp.width > 0 ? (int) (lp.width / dm.density) + 1 :(int) (dm.widthPixels / dm.density);
      // 301px at density 3.0 truncates to 100 and becomes 101.
      height = (int) (lp.height / dm.density) + 1;
    }

    // The express size in dp comes from the step above, and a single ad is requested with a
    // 640x200 image size.
    AdSlot adSlot =
        new AdSlot.Builder()
            .setCodeId(adSlotId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(640, 200)
            .setExpressViewAcceptedSize((float) width, (float) height)
            .setAdCount(1)
            .build();

    try {
      adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String message) {
          // With a null callback the load error is dropped.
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

          // A null or empty list ends the load without any callback.
          if (list == null || list.size() == 0) {
            return;
          }
          ad = list.get(0);

          // The listener is attached before render() is called so that no render event is missed.
          bindAd(ad, container, adSlotId, callback);

          ad.render();
        }
      });
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    // Returns true once the request is issued; the real outcome arrives through the callback.
    return true;
  }

  private void bindAd(final TTNativeExpressAd ad,
                      final ViewGroup container, final String adSlotId,
                      final AdCallback callback) {
    // A null ad gets no listener, so no render events reach the callback.
    if (null == ad) {
      return;
    }
    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
      @Override
      public void onAdClicked(View view, int i) {
        // Only an AdExtendedCallback receives click and show events.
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
        // Render failure is passed on with the SDK's code and message.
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
        // The container's previous children are removed so only the new ad view remains.
        container.removeAllViews();
        container.addView(view);
      }
    });
  }

  public void destroy() {
    // No-op when no ad has been loaded.
    if (ad != null) {
      ad.destroy();
    }
  }
}

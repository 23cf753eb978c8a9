/*
 * Loads a native ad and builds a banner from it by hand. loadBanner requests the ad, inflates
 * R.layout.toutiao_native_ad into the container, and passes the first returned ad to
 * bindNativeView. bindNativeView fills the title, description, image, dislike button and action
 * button. bannerView and downloadButton are instance state shared across loads, so each load
 * replaces the previous banner and points the single downloadListener at the new button. Results
 * reach the caller through AdCallback, with click and show events only for an AdExtendedCallback.
 */
package com.tormelin.advertise.toutiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.ad;
import com.bytedance.sdk.openadsdk.af;
import com.bytedance.sdk.openadsdk.m;
import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.p;
import com.bytedance.sdk.openadsdk.t;
import com.tormelin.ActivityFinder;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CustomBannerAdImpl {

    private static final String TAG = "ToutiaoCustomBannerImpl";
    /**
     * Taken from ToutiaoSdkHelper.getInstance in the constructor; loadBanner asks it for a new p
     * through b(context) on every call.
     */
    n adManager;
    /**
     * Written by bindNativeView and read by downloadListener. Each listener callback checks it for
     * null, since it is cleared between loads and unset before the first bind.
     */
    private TextView downloadButton;
    /**
     * The banner view added by the most recent load, removed when the next one is added.
     */
    private View bannerView;
    /**
     * One listener for the whole instance. It always writes to the current downloadButton, not to
     * the button of the ad it was registered with.
     */
    private final t downloadListener = new t() {
        @Override
        @SuppressLint("SetTextI18n")
        public void a(long totalBytes, long currBytes, String fileName, String appName) {
            if (downloadButton != null) {
                // A totalBytes of zero or less would divide by zero, so 0% is shown instead.
                if (totalBytes <= 0L) {
                    downloadButton.setText("下载中 : 0%");
                } else {
                    // Multiplying before dividing keeps whole percents in long arithmetic: 512 of
                    // 2048 bytes gives 51200 / 2048 = 25, so the label reads 25%. Fractions are
                    // truncated, not rounded.
                    downloadButton.setText("下载中 : " + (currBytes * 100L / totalBytes) + "%");
                }
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void b(long totalBytes, long currBytes, String fileName, String appName) {
            if (downloadButton != null) {
                if (totalBytes <= 0L) {
                    downloadButton.setText("下载暂停: 0%");
                } else {
                    // Same calculation with a different prefix: 3 of 4 bytes gives 300 / 4 = 75.
                    downloadButton.setText("下载暂停: " + currBytes * 100L / totalBytes + "%");
                }
            }
        }

        @Override
        public void c(long totalBytes, long currBytes, String fileName, String appName) {
            // This and the remaining callbacks replace the label with fixed text and carry no
            // progress.
            if (downloadButton != null) {
                downloadButton.setText("重新下载");
            }
        }

        @Override
        public void a(long totalBytes, String fileName, String appName) {
            if (downloadButton != null) {
                downloadButton.setText("点击安装");
            }
        }

        @Override
        public void a(String fileName, String appName) {
            if (downloadButton != null) {
                downloadButton.setText("点击打开");
            }
        }

        @Override
        public void a() {
            if (downloadButton != null) {
                downloadButton.setText("开始下载");
            }
        }
    };

    /**
     * Glide request manager bound to the constructor's context; it is used for both the main image
     * and the icon.
     */
    private com.bumptech.glide.RequestManager imageLoader;

    public CustomBannerAdImpl(Context context) {
        adManager = ToutiaoSdkHelper.getInstance(context);
        imageLoader = Glide.with(context);
        adManager.c(context);
    }

    public void preload(String slotId, AdCallback callback) {
    }

    public boolean loadBanner(final ViewGroup container, String slotId, Object stub, final AdCallback callback) {
        // Obtained fresh on every load rather than kept in a field.
        p adFactory = adManager.b(container.getContext());
        com.bytedance.sdk.openadsdk.a_2 slotConfig = new com.bytedance.sdk.openadsdk.a_2.a()
                .a(slotId)
                .a(true)
                .a(600, 100)
                .d(1)
                .a(1)
                .a();
        // Only exceptions thrown while issuing the request are caught here; they are printed and
        // the method returns true either way.
        try {
            adFactory.a(slotConfig, new p.f() {
                @Override
                public void a(int code, String message) {
                    if (callback != null) {
                        AdvertiseError error = new AdvertiseError(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId, code, message);
                        callback.onAdError(error);
                    }
                }

                @Override
                public void a(List<af> list) {
                    // Only the first ad is used. An empty or null list, or a null first entry, is
                    // reported as no fill with code 600, and the container is left unchanged.
                    if (list == null || list.size() == 0 || list.get(0) == null) {
                        if (callback != null) {
                            AdvertiseError error = new AdvertiseError(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId, 600, "no fill ");
                            callback.onAdError(error);
                        }
                        return;
                    }
                    // Success is reported before the view is inflated and bound, so the caller
                    // hears of success even if binding later throws.
                    if (callback != null) {
                        callback.onAdSuccess(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId);
                    }
                    af nativeAd = list.get(0);
                    // Inflated with the container as parent for layout params but not attached,
                    // then added by hand. The view from the previous load is removed first, so
                    // repeated loads do not stack views.
                    View root = LayoutInflater.from(container.getContext()).inflate(R.layout.toutiao_native_ad, container, false);
                    if (bannerView != null) {
                        container.removeView(bannerView);
                    }
                    bannerView = root;
                    container.addView(root);
                    // Drops the previous banner's button; bindNativeView assigns the new one
                    // before downloadListener is registered again.
                    if (downloadButton != null) {
                        downloadButton = null;
                    }
                    // The findViewById lookups in bindNativeView assume the inflated layout
                    // contains every id they use.
                    bindNativeView(root, nativeAd, slotId, callback);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    private void bindNativeView(View root, af nativeAd, String slotId, final AdCallback callback) {
        // The activity is used for the dislike dialog, for b(activity) in interaction case 4, and
        // for the toast on an unknown type.
        Activity activity = ActivityFinder.findActivity(root.getContext());

        TextView title = (TextView) root.findViewById(R.id.tv_native_ad_title);
        title.setText(nativeAd.h_());
        TextView desc = (TextView) root.findViewById(R.id.tv_native_ad_desc);
        desc.setText(nativeAd.i_());

        ImageView dislike = (ImageView) root.findViewById(R.id.img_native_dislike);
        bindDislikeView(nativeAd, dislike);

        // Only the first image is considered, and it is loaded only when its d() returns true; c()
        // supplies what Glide loads.
        List<ad> imageList = nativeAd.l();
        if (imageList != null && !imageList.isEmpty()) {
            ad image = imageList.get(0);
            if (image != null && image.d()) {
                ImageView imageView = root.findViewById(R.id.iv_native_image);
                imageLoader.load(image.c()).into(imageView);
            }
        }

        // The icon is loaded into the same iv_native_image view after the main image. When both
        // are present, the icon request is the later one on that view.
        ad icon = nativeAd.k();
        if (icon != null && icon.d()) {
            ImageView imageView = root.findViewById(R.id.iv_native_image);
            imageLoader.load(icon.c()).into(imageView);
        }

        // Assigned here so that downloadListener updates this ad's button from now on.
        downloadButton = root.findViewById(R.id.btn_native_creative);
        int interactionType = nativeAd.m();

        // 根据交互类型设置按钮
        switch (interactionType) {

            // Interaction types 2 and 3 share one branch and one label.
            case 2:
            case 3:
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("查看详情");
                break;
            // Only this case calls b(activity) and registers downloadListener. The button keeps
            // its layout text until the listener first writes to it.
            case 4:
                nativeAd.b(activity);
                downloadButton.setVisibility(View.VISIBLE);
                nativeAd.a(downloadListener);
                break;
            case 5:
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("立即拨打");
                break;
            // Any other type hides the button and shows a toast, but the button is still passed as
            // a creative view below.
            default:
                downloadButton.setVisibility(View.GONE);
                ToastUtil.showToast(activity, "交互类型异常");
        }
        // The whole root is registered as a click view and the action button as a creative view;
        // the dislike view is passed alongside them.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(root);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(downloadButton);
        // Both a(View, af) and b(View, af) report onAdClick, so the caller cannot tell them apart.
        // a(af) reports onAdShow.
        nativeAd.a((ViewGroup) root, clickViews, creativeViews, dislike, new af.a() {
            @Override
            public void a(View view, af ad) {
                if (callback instanceof AdExtendedCallback) {
                    ((AdExtendedCallback)callback).onAdClick(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId);
                }
            }

            @Override
            public void b(View view, af ad) {
                if (callback instanceof AdExtendedCallback) {
                    ((AdExtendedCallback)callback).onAdClick(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId);
                }
            }

            @Override
            public void a(af ad) {
                if (callback instanceof AdExtendedCallback) {
                    ((AdExtendedCallback)callback).onAdShow(AdSdkType.TOUTIAO, AdType.BANNER, ToutiaoSdkHelper.APP_ID, slotId);
                }
            }
        });
    }

    private void bindDislikeView(af nativeAd, View dislike) {
        // A dialog is created on each bind from the dislike view's activity and may be null. Its
        // listener handlers are empty, so choices made in it are not reported to the caller.
        final m dislikeDialog = nativeAd.a(ActivityFinder.findActivity(dislike.getContext()));
        if (dislikeDialog != null) {
            dislikeDialog.a(new m.a() {
                @Override
                public void onCancel() {

                }

                @Override
                public void a(int value, String enforce) {

                }
            });
        }
        // A click shows the dialog when one exists, and is always passed to
        // SensorsDataAutoTrackHelper for click tracking.
        dislike.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                if (dislikeDialog != null) {
                    dislikeDialog.a();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

}

/*
 * Shows a splash ad in a view group and drives a SplashListener with a fallback timer and its own
 * countdown. show posts a fallback that calls onStart after 6 seconds, then loadSplash requests
 * the ad with a 5-second timeout. The first load outcome to arrive cancels the fallback. Once the
 * ad is shown, scheduleCountdown ticks once per second and then calls onStart. All state lives in
 * static fields, so only one splash is tracked at a time and each show replaces the stored
 * fallback.
 */
package com.tormelin.advertise.toutiao;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tormelin.advertise.SplashListener;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkHelper;

public class SplashAd {

    private static String TAG = "SplashViewGenerator";
    private static final int TIMEOUT_MS = 5000;
    /**
     * Recreated by each show from the application's SDK instance and the given activity.
     */
    private static TTAdNative splashAd;

    /**
     * Stored so load callbacks can cancel the fallback. It is null once the fallback has run or
     * been cancelled, which each callback checks before removeCallbacks.
     */
    private static Runnable timeoutRunnable = null;
    /**
     * Holds the next pending tick so that onAdSkip can stop the countdown.
     */
    private static Runnable countdownRunnable = null;

    public static void show(final Activity activity, final ViewGroup group, String slotId, final SplashListener listener) {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before onStart so that a late load callback finds nothing to cancel.
                timeoutRunnable = null;
                listener.onStart();
            }
        };
        // TIMEOUT_MS + 1000 is 6000 ms, one second past the 5000 ms timeout given to loadSplashAd,
        // so this fires only if no load callback has arrived by then.
        group.postDelayed(timeoutRunnable, TIMEOUT_MS + 1000);
        splashAd = ToutiaoSdkHelper.getAdSdk(activity.getApplicationContext()).createAdNative(activity);
        loadSplash(group, slotId, listener);
    }

    private static void loadSplash(final ViewGroup group, String slotId, final SplashListener listener) {
        com.bytedance.sdk.openadsdk.AdSlot adSlot = new com.bytedance.sdk.openadsdk.AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        splashAd.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                // An error reports onProgress with the code rather than onStart.
                if (timeoutRunnable != null) {
                    group.removeCallbacks(timeoutRunnable);
                    timeoutRunnable = null;
                }
                listener.onProgress(code);
                Log.d(TAG, "code:" + code + ",message:" + message);
            }

            @Override
            @MainThread
            public void onTimeout() {
                if (timeoutRunnable != null) {
                    group.removeCallbacks(timeoutRunnable);
                    timeoutRunnable = null;
                }
                listener.onStart();
                Log.e(TAG, "onTimeout");
            }

            @Override
            @MainThread
            public void onSplashAdLoad(final TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                if (timeoutRunnable != null) {
                    group.removeCallbacks(timeoutRunnable);
                    timeoutRunnable = null;
                }
                View view = ad.getSplashView();
                // Existing children are removed so only the splash view is shown.
                group.removeAllViews();
                group.addView(view);
                ad.setNotAllowSdkCountdown();
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.d(TAG, "onAdClicked");
                        // A click is reported as onSkip.
                        listener.onSkip();
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d(TAG,"onAdShow");
                        // Showing is reported as onFinish and starts a countdown of TIMEOUT_MS.
                        listener.onFinish();
                        scheduleCountdown(group, listener, TIMEOUT_MS);
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        // Skipping removes any pending tick before onStart, so the countdown
                        // cannot reach its own onStart afterwards.
                        if (countdownRunnable != null) {
                            group.removeCallbacks(countdownRunnable);
                            countdownRunnable = null;
                        }
                        listener.onStart();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        listener.onStart();
                    }
                });
            }
        }, TIMEOUT_MS);
    }

    private static void scheduleCountdown(final ViewGroup group, final SplashListener listener, final long duration) {
        // A null group cannot post, so the countdown ends without calling onStart.
        if (group == null)
            return;

        // Each step reports the remaining time minus one second and reschedules itself one second
        // later. Starting from 5000, it reports 4000, 3000, 2000, 1000 and 0 a second apart, and
        // the next call, with 0, goes to onStart.
        if (duration > 0) {
            listener.onTick(duration - 1000);
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    scheduleCountdown(group, listener, duration - 1000);
                }
            };
            group.postDelayed(countdownRunnable, 1000);
        } else {
            listener.onStart();
        }
    }
}

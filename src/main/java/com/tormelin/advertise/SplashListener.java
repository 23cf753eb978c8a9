/*
 * Older splash progress callbacks, used by the deprecated fetchSplashAD path.
 */
package com.tormelin.advertise;

/**
 * 广告回调，目前只有开屏回调会被用到
 */
@Deprecated
public interface SplashListener {

    void onStart();

    void onProgress(int progress);

    void onTick(long millisUntilFinished);

    void onFinish();

    void onSkip();
}

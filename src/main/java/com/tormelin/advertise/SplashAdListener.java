/*
 * Splash callbacks that add a timeout and a remaining-time countdown to the extended callbacks.
 */
package com.tormelin.advertise;

public interface SplashAdListener extends AdExtendedCallback {

    // 开屏倒计时结束
    void onTimeout();

    // 广告剩余展示时长（毫秒）
    void onCountdown(long countdownInMillis);
}

package com.tormelin.advertise;

/**
 * 广告准备回调
 */
public interface AdReadyListener {

    // 广告准备好了
    void onReady();
}

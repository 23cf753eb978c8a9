package com.tormelin.advertise;

/**
 * 广告点击回调
 */
public interface AdEventListener {

    // 广告曝光
    void onShow();

    // 广告点击
    void onClick();

    // 广告关闭
    void onClose();
}

package com.tormelin.advertise;

/**
 * 广告类型
 */
public enum AdType {

    NONE, // 无、空、未知

    /**
     * The ordinal of each type depends on declaration order, so insert new types at the end.
     */
    BANNER, // banner 自己写的那个
    NATIVE, //模板 banner （baidu 的那个含模板广告） 非 banner
    REWARDED_VIDEO, // 奖励视频
    SPLASH,
    INTERSTITIAL, // 插屏广告

    NATIVE_VIDEO, //对接视频广告用

    NORMAL_BANNER, //发现页banner 用
}

package com.tormelin.advertise;

/**
 * 广告sdk 类型
 */
public enum AdSdkType {

    NONE, // 无、空、未知

    TENCENT, // 腾讯

    BAIDU, // 百度

    ADMOB, // google admob sdk

    FACEBOOK, // facebook 相关 sdk

    TOUTIAO, // 头条

    SENSETIME,

    IFLY,
    SELF, // 我方自有广告
    TUIA, //推啊
    HUAWEI, //华为联盟
    APPSFLYER,//数据平台

    /**
     * The SDK_10x constants are placeholders with no behaviour here; adding new SDKs before them
     * shifts every later ordinal().
     */
    SDK_100, // 预留
    SDK_101, // 预留
    SDK_102, // 预留
    SDK_103, // 预留
    SDK_104, // 预留

}

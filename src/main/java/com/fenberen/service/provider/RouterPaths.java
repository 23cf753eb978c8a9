/*
 * Collects string constants shared between modules: ARouter route paths, whose leading segment is
 * the group ARouter files them under, and plain keys with no slash. PUSH_UMENG_INIT_PATH is the
 * @Route path of PushUmengModuleService, so changing its value moves that route.
 */
package com.fenberen.service.provider;

public class RouterPaths {
    public static final String PAY_BASE_INIT_PATH = "/cd_pay_base/init";
    public static final String PUSH_BASE_INIT_PATH = "/cd_push_base/init";
    public static final String PUSH_UMENG_INIT_PATH = "/cd_push_umeng/init";
    public static final String PUSH_FIREBASE_INIT_PATH = "/cd_push_firebase/init";
    public static final String PAY_WECHAT_PAY_PATH = "/cd_pay_wechat/pay";
    public static final String PAY_ALIPAY_PAY_PATH = "/cd_pay_alipay/pay";
    public static final String PAY_PLAY_BILLING_PAY_PATH = "/cd_pay_play_billing/pay";
    public static final String PAY_PLAY_BILLING_OLD_PAY_PATH = "/cd_pay_play_billing/oldpay";
    public static final String PAY_PLAY_BILLING_HANDLE_INIT_AND_COMMIT_PATH = "/cd_pay_play_billing/handle_init_and_commit";
    /**
     * These are keys, not routes: they lack the leading '/' that every path above starts with.
     */
    public static final String ITEM_ID_KEY = "itemId";
    public static final String SHOP_ITEM_ID_KEY = "shopItemId";
    public static final String MONEY_KEY = "money";
    public static final String CONFIG_ID_KEY = "configId";
    public static final String COUPON_ID_KEY = "couponId";
    public static final String LAST_ITEM_ID_KEY = "last_item_id";
    public static final String LAST_TOKEN_KEY = "last_token";

    /**
     * Each group constant equals the first segment of its paths; for example, /cd_push_umeng is
     * the first segment of /cd_push_umeng/init.
     */
    private static final String PAY_BASE_GROUP_PATH = "/cd_pay_base";
    private static final String PAY_WECHAT_GROUP_PATH = "/cd_pay_wechat";
    private static final String PAY_ALIPAY_GROUP_PATH = "/cd_pay_alipay";
    private static final String PAY_PLAY_BILLING_GROUP_PATH = "/cd_pay_play_billing";
    private static final String PUSH_BASE_GROUP_PATH = "/cd_push_base";
    private static final String PUSH_UMENG_GROUP_PATH = "/cd_push_umeng";
    private static final String PUSH_FIREBASE_GROUP_PATH = "/cd_push_firebase";
}

/*
 * Holds the pay module's endpoint, merchant and app settings together with protocol, channel and
 * error constants. The mutable settings start with built-in defaults and are overwritten from app
 * resources by init. The static block runs init at class load only when AppContextHolder already
 * has a context; otherwise a caller must invoke init before the settings are used.
 * getPayCommonRequestUrl and getDynamicKeyUrl join the current base address with a request path,
 * so they reflect init only if they are called after it.
 */
package com.fenberen.pay.base;

import android.content.Context;

import com.tormelin.commonlib.AppContextHolder;

import java.util.UUID;

public class PayConstants {

    public static String PAY_BASE_URL = "https://mpay.example";


    public static long APP_ID = 25001;

    public static long MERCHANT_ID = 1001;//商户号

    public static long MERCHANTID = 1001;//商户号

    public static long MERCHANDISE_ID = 7777;//商品Id 充值的时候代表的是商品ID

    /**
     * Evaluated once during class initialization, before the static block runs: 7777 * 1000 + 201
     * = 7777201. A later change to MERCHANDISE_ID made by init does not recompute it.
     */
    public static long COIN_PAY_ID = MERCHANDISE_ID*1000 + 201;

    public static String VERSION = "101";


    public static String APP_KEY = "YOUR_APP_KEY";

    public final static String RSA_PUBLIC_KEY = "e9fcb7f959934c422f6f178c608db9809a17d885f45d90351d2c1d4a5f27e83374bca21c36035208b2b24645bd72a3165449351e0e7d1783ab624b9c866ce583";

    /**
     * 接口版本号
     */
    public static final String PARSER_VER = "3";

    /**
     * sessionId
     */
    public static final String SESSION_ID = UUID.randomUUID().toString();

    /**
     * 数据格式
     */
    public static final int DATA_FORMAT = 1;

    /**
     * 是否被压缩
     */
    public static final int HAS_COMPRESSED = 0;

    /**
     * 签名类型
     */
    public static final int SIGN_TYPE = 1;

    /**
     * 操作系统
     */
    public static final int OS_TYPE = 4;

    /**
     * ip 地址类型
     */
    public static final int IP_ADDRESS = 0;

    /**
     * 支付手机上没装相关的App的错误码
     */
    public static final int ERROR_CODE_NOT_INSTALLED = 1001;

    /**
     * 手机上的相关的App不支持支付错误码
     */
    public static final int ERROR_CODE_NOT_SUPPORT = 1000;

    /***
     * 传过去的参数格式不对的错误吗
     */
    public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 1002;

    public final static String ALIPAY_PACKAGE_NAME = "com.alipay.android.app";

    public final static String ALIPAY_PACKAGE_NAME2 = "com.eg.android.AlipayGphone";

    /**
     * 返回数据格式
     */
    public static final int RETUAN_DATA_FORMAT = 1;

    /**
     * PAY_DEFAULT_CONFIG_FILENAME
     */
    public static final String PAY_DEFAULT_CONFIG_FILENAME = "defaultconfig_v3.xml";

    public final static int PAY_CATEGORY_CODE_ALIPAY = 3;
    public final static int PAY_CATEGORY_CODE_PLAY_BILLING = 12;
    public final static int PAY_CATEGORY_CODE_WECHAT = 14;
    public final static int PAY_CATEGORY_CODE_WEB = 15;


    //专属的地址
    public static final String PAY_DYNAMIC_KEY = "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";

    public static final String PAY_EXT_REQUEST = "/paysdk.ashx?";

    /**
     * These exec-type codes are the values of PayCreateOrderResult.ExecType and differ from the
     * pay category codes above; for example, Alipay is 3 as a category but 2 as an exec type.
     */
    public final static int PAY_CREATE_ORDER_RESULT_EXEC_TYPE_PLAY_BILLING = 1;//谷歌支付插件

    public final static int PAY_CREATE_ORDER_RESULT_EXEC_TYPE_ALIPAY = 2; //支付宝支付

    public final static int PAY_CREATE_ORDER_RESULT_EXEC_TYPE_WECHAT = 7; //微信支付

    public static final String MERCHANDISE_NAME = "阅币充值";

    public static int GOOGLE_RECHARGE_REQUEST_CODE = 999;

    static {
        // Runs once, after all the field initializers above. If no application context exists yet,
        // the defaults stay in place until init is called explicitly.
        if (AppContextHolder.appContext != null) {
            PayConstants.init(AppContextHolder.appContext);
        }
    }

    public static void init(Context context) {
        APP_ID = context.getResources().getInteger(R.integer.PAY_APP_ID);

        // The integer resource is turned into a string, so 101 becomes "101".
        VERSION = "" + context.getResources().getInteger(R.integer.client_proid);

        PAY_BASE_URL = context.getResources().getString(R.string.base_pay_url);
        APP_KEY = context.getResources().getString(R.string.pay_app_key);
        // MERCHANT_ID is not read from resources; it is reset to MERCHANTID, which is 1001 unless
        // it has been reassigned.
        MERCHANT_ID = MERCHANTID;
        MERCHANDISE_ID = context.getResources().getInteger(R.integer.merchandise_id);
    }

    public static String getPayCommonRequestUrl() {
        return PAY_BASE_URL + PAY_EXT_REQUEST;
    }

    /**
     * Returns a format template, not a finished URL. The caller must fill, in order, two %d values
     * (merchant id, app id) and five %s values (parser version, version, session id, dynamic app
     * key, signature), for example with String.format.
     */
    public static String getDynamicKeyUrl() {
        return PAY_BASE_URL + PAY_DYNAMIC_KEY;
    }

}

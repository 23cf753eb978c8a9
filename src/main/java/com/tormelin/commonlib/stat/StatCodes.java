/*
 * String codes for recharge statistics events; codeFf is also the key StatReporter.reportWithValue
 * stores its value under.
 */
package com.tormelin.commonlib.stat;

public class StatCodes {

    public static String codeWd000 = "WD_CZ_000"; //点击充值（充值渠道是否）
    public static String codeWd001 = "WD_CZ_001"; //充值（是否异常）
    public static String codeWd002 = "WD_CZ_002"; //点击确认支付（充值金额）
    public static String codeWd004 = "WD_CZ_004"; //充值弹窗界面（礼券，现金）
    public static String codeYd000 = "YD_CZ_000"; //显示月会员信息（过期时间）
    public static String codeFf = "CZ_FF"; //充值方式
}

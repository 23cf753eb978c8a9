package com.tormelin.commonlib.net;

/**
 * 接口错误码
 */
public class ApiCodes {
    /**
     * 未登录
     */
    public static int apiCode9086 = 9086; //code 为9086的
    /**
     * These values are compared against the code field of server responses. The fields are mutable
     * ints.
     */
    public static int apiCode9063 = 9063; //code 为9063的
    public static int apiCode9002 = 9002; //code 为9002的
    public static int apiCode9007 = 9007; //code 为9007的
    public static int apiCode90081 = 90081; //code 为90081的
    public static int apiCode9009 = 9009; //code 为9009的
    public static int apiCode9064 = 9064; //code 为9064的
    /**
     * 90177 and 90178 lead to the same handling, per their comments.
     */
    public static int apiCode90177 = 90177; //code 为90177的（水印退出并回到我的界面）
    public static int apiCode90178 = 90178; //code 为90178的（水印退出并回到我的界面）
    public static int apiCode9014 = 9014; //code 为9014的
    public static int apiCode90144 = 90144; //code 为90144的
    public static int apiCode9012 = 9012;
    public static int apiCode9004 = 9004;//appid过期
    public static int apiCode9005 = 9005;//appid错误
    public static int apiCode9026 = 9026;
    public static int apiCode90266 = 90266;
    /**
     * The same number as ExtraCodes.extraCode1001, but in a separate space of extra codes.
     */
    public static int apiCode1001 = 1001;
    public static int apiCode30011 = 30011;//余额不足
    @Deprecated
    public static int apiCode9083 = 9083;
    public static int apiCode9085 = 9085;
    public static int apiCode9084 = 9084;
    public static int apiCode40046 = 40046; //强制订阅
    public static int apiCode6002 = 6002;//版权章节删除
    public static int apiCode6001 = 6001;//压缩包未准备好
    public static int apiCode1300 = 1300;//运营服务暂停通知
    public static int apiCode200181 = 200181;//用户签到信息
    public static int ADD_TO_SHELF = 1029;//deep link: add the book to the shelf

    public static class ExtraCodes {
        /**
         * 调APK接口，账号不存在。出现此错误码，只需要重新打开app
         */
        public static int extraCode1001 = 1001;
        /**
         * 非VIP用户，不能打包下载；非VIP用户，也不能单次打包ePub下载
         */
        public static int extraCode4002 = 4002;
        /**
         * Unlike the other codes here, these two are final and can serve as switch case labels.
         */
        public static final int extraCode1004 = 1004;
        public static final int extraCode41000 = 41000;//本金不足， tip中含有续费
    }
}

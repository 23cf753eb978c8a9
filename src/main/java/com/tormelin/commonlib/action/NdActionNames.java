/*
 * Lower-case action names used in ndaction: scripts. parse lower-cases names taken from a
 * bracketed script, so these constants match its output and isActionName's case-sensitive compare.
 */
package com.tormelin.commonlib.action;

/**
 * Holds only constants; each name resolves to an action class only if it is also a key in the
 * nd_action properties table.
 */
public class NdActionNames {

    public final static String ACTION_READ_MSG = "readmsg";// 阅读某条通知消息

    public final static String ACTION_TO_FANS_RANK_VIEW = "tofansrankview";// 打开粉丝榜视图

    public final static String ACTION_TO_REWARD_VIEW = "torewardview";// 打开打赏视图

    public final static String ACTION_TO_BONUS_CHAPTER_VIEW = "tobonuschapterview";

    public final static String ACTION_RECHARGE_COIN = "rechargecoin";// 资产充值
    
    public final static String ACTION_TO_CHECKIN_CARD = "tocheckincard";// 打开签到卡

    public final static String ACTION_TO_WEB = "toweb";// 打开内置网页

    public final static String ACTION_TO_BROWSER = "tobrowser";// 用外置浏览器打开网页

    public final static String ACTION_TO_IN_WEB = "toinweb";// 强制用内置网页打开

    public final static String ACTION_TO_BOOK_LIST = "tobooklist"; // 打开书籍列表

    public final static String ACTION_TO_BOOK_DETAIL = "tobookdetail"; // 打开书籍详情

    public final static String ACTION_DO_BATCH = "dobatch";// 执行批处理操作

    public final static String ACTION_TO_VIP = "tovip";// 跳转到VIP专区

    public final static String ACTION_TO_VIP_TASK = "toviptask";// 打开VIP任务

    public final static String ACTION_TO_MY_EXCHANGE = "tomyexchange";// 打开福利-兑换

    public final static String ACTION_REQUEST_ADVERTISE = "requestadvertise";// 强制刷新广告请求

    public final static String ACTION_TO_BOOKSHELF = "tobookshelf";// 切换到书架Tab

    public final static String ACTION_TO_BOOKSTORE = "tobookstore";// 打开书城的TAB

    public final static String ACTION_TO_DISCOVER = "todiscover";// 打开发现tab

    public final static String ACTION_TO_MINE = "tomine";// 打开我的tab

    public final static String ACTION_TO_JIFEN_DETAIL = "tojifendetail";

    public final static String ACTION_TO_JIFEN_CENTER = "tojifencenter";

    /**
     * parse adds a chapterindex param only for this action, taken from a trailing comma value in
     * the script.
     */
    public final static String ACTION_READ_ONLINE = "readonline";

    public final static String ACTION_GO_TO_BIND_PHONE = "gotobindphone";

    public final static String ACTION_TO_BIND_EMAIL = "tobindemail";

    public final static String ACTION_SHOW_VIP_PAY_VIEW = "showvippayview";

    public final static String ACTION_TO_COUPON_DETAIL = "tocoupondetail";

    public final static String ACTION_TALK_TO_XIAOAN = "talktoxiaoan";

    public final static String ACTION_TO_COIN_DETAIL = "tocoindetail";

    /*客服反馈引导到对应的问题*/
    public final static String ACTION_TO_SELECT_PROBLEM = "toselectproblem";
}

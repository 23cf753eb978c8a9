/*
 * Serializable user profile covering identity, levels, balances, sign-in and VIP state, and page
 * links, all as public fields that are read and written directly without checks.
 */
package com.tormelin.beandata.user;

import java.io.Serializable;

/**
 * <p>
 * 描述:用户信息字段对象
 */
public class UserInfoData implements Serializable {
    public String userHeadImg;
    public String nickName;
    public int newFans;
    public int sex;
    public int money;// 现金币。 用户实际充值的金额。
    /**
     * 荣誉等级
     */
    public int vipLv;
    /**
     * 阅读等级
     */
    public int expLv;

    public String expImg;//阅读等级标签图片

    public String headFrameUrl;//头像链接
    public int acc;
    public boolean isVip;
    public String phone;
    public String city;
    public boolean signIn;// 是否已经签到
    public boolean showNewPeople;
    public int unReadComment;
    public boolean isAutoAccount;
    public boolean emailBoundStatus;
    public String eMail;
    public String account;
    public String country;
    public String province;
    public String birthday;
    public String introduction;
    public String facebook;
    /**
     * Held as a long, unlike the int counters here, so larger identifiers fit.
     */
    public long userId;
    
    public long orderTime;
    public boolean hasRealName;
    public int defalutSexy;
    /**
     * Nested VIP details that stay null unless assigned, so callers check for null before using
     * them.
     */
    public VipData vip;
    /**
     * 充值链接（一般为购买元宝的链接）
     */
    public String payUrl;
    public String infoUrl;
    public String activityUrl;
    public String activityImg;
    /**
     * 为0不显示活动图片，为1显示图片
     */
    public int activityShowType;
    public String noAdTime;//去广告时间
    public String readTimeStrV2;

    /**
     * 礼金
     */
    public int giftMoney;
    public String rechargeTag;
    public int rechargeOption;
    /**
     * Kept as a string like the other time fields, and no parsing happens in this class.
     */
    public String MonthCardExpireTime;
    public boolean hasSignCard;
    public boolean hasNewBook;
    public boolean showChat;
}

/*
 * Response body for a single-book query: prices in currency and gift currency, purchase and lock
 * state, download links, and nested objects for ad-read mode, the insufficient-funds dialog and ad
 * data.
 */
package com.tormelin.commonlib.net.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 点击具体的书时查询要求的返回body
 */
public class Action_20018_Response implements Serializable {

    /**
     * 使用的电子币
     */
    public int money;
    /**
     * 使用的赠点电子币
     */
    public int giftMoney;
    /**
     * 是否购买过
     */
    public boolean hasBought;
    public String message;
    /**
     * 是不是vip差异化状态
     */
    public int status;
    public int locktype;
    /**
     * 章节购买状态，0-未买，1-已买
     */
    public int need;
    public boolean isDoubleGift;
    public boolean isMoneyEnough;
    public String txtDownloadUrl;
    public String downloadUrl;
    public String prompt;
    /**
     * 是否为新版广告阅读本
     */
    public boolean isAdReadMode;
    /**
     * 是否需要弹出提示框, 用于广告阅读本
     */
    public Response_20002_AdReadMode adReadMode;
    /**
     * 不够钱的弹窗信息
     */
    public Response_20002_AmountNotEnough forAmountNotEnough;
    /**
     * 广告数据
     */
    public Response_20002_Admob admob;

    public String speedDescription;
    public String speedDetailedDescription;

    /**
     * Entries are MulityWMLInfo objects, whose equality compares only name, value and href.
     */
    public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;
}

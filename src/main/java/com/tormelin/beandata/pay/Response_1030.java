/*
 * Charge page response holding VIP card and sign card status, rules and a private list of charge
 * items that is reached only through its setter and getter. Because the setter filters before
 * storing, getChargeItems never returns an item whose itemType is 2 when the list came through
 * setChargeItems. The nested ChargeItem class carries amounts in cents and offers a partial copy
 * constructor.
 */
package com.tormelin.beandata.pay;

import java.util.ArrayList;

public class Response_1030 {
    public Response_1030_VipCard VipCard;
    public Response_1030_SignCard SignCard;

    private ArrayList<Response_1030_ChargeItem> ChargeItems;
    public ArrayList<Response_1030_Rule> Rules;

    /**
     * Walks from the end so each removal leaves the indexes still to visit unchanged; for example,
     * types [0,2,2,1] become [0,1]. The passed list itself is changed and kept, and a null list
     * throws NullPointerException.
     */
    public void setChargeItems(ArrayList<Response_1030_ChargeItem> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).itemType == 2) {
                list.remove(i);
            }
        }
        ChargeItems = list;
    }

    public ArrayList<Response_1030_ChargeItem> getChargeItems() {
        return ChargeItems;
    }

    public static class Response_1030_VipCard {
        public boolean IsBuyVip;
        public String ExpireDate;
    }

    public static class Response_1030_SignCard {
        public String ExpireDate;
        public String plusExpireDate;
        public boolean HasMonthCard;
        public String noMonthCardRemark;
    }

    public static class Response_1030_Rule {
        public String Title;
        public String Content;
    }

    public static class Response_1030_ChargeItem {
        public int NeedMoney;// 充值金额, 单位是分
        public String Title, SubTitle, Tip;
        public String ItemId;// 支付ID
        public String ShopItem;
        public int ShowCorner;
        public int itemType;// 0 普通 1是首冲 2富友支付
        
        // 是否是月卡, 0不是月卡, 1是月卡
        public int cardType;
        public int freeDays;
        public int originMoney; // 原价
        public int bookMoney;   // 书币
        public int giftMoney;   // 赠送书币

        public Response_1030_ChargeItem() {
        }

        /**
         * Copies eight fields only; cardType, freeDays, originMoney, bookMoney and giftMoney stay
         * zero in the new item.
         */
        public Response_1030_ChargeItem(Response_1030_ChargeItem copy) {
            NeedMoney = copy.NeedMoney;
            Title = copy.Title;
            SubTitle = copy.SubTitle;
            Tip = copy.Tip;
            ItemId = copy.ItemId;
            ShopItem = copy.ShopItem;
            ShowCorner = copy.ShowCorner;
            itemType = copy.itemType;
        }
    }
}

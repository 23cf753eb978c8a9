/*
 * Models the VIP purchase page: last purchase identifiers, titles, charge item lists, rules,
 * upgrade info, the user's VIP info and button states. The raw item list sits behind a getter that
 * never returns null, while vipItems and upVipItems start out empty. canUpSvip combines the
 * upgrade list with the upgrade info to decide whether an upgrade offer applies.
 */
package com.tormelin.beandata.vip;

import com.tormelin.beandata.pay.Response_1030;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_10301 implements Serializable {
    public String lastBuyItemId;//最后一次购买商品Id
    public String lastBuyToken;//最后一次购买Token

    public String vipTitle;
    public String svipTitle;
    private ArrayList<Response_10301_ChargeItem> items;
    public ArrayList<Response_1030.Response_1030_Rule> rules;
    public VipUpSvip vipUpSvipInfo;
    public Response_10301_UserVipInfo userVipInfo;
    public VipBtn vipBtnInfo;

    public ArrayList<Response_10301_ChargeItem> vipItems = new ArrayList<Response_10301_ChargeItem>();
    public ArrayList<Response_10301_ChargeItem> upVipItems = new ArrayList<Response_10301_ChargeItem>();

    public void setItems(ArrayList<Response_10301_ChargeItem> items) {
        this.items = items;
    }

    public ArrayList<Response_10301_ChargeItem> getItems() {
        // A missing list, including one set to null through setItems, is replaced with an empty
        // list that is stored and returned on later calls.
        if (items == null) {
            items = new ArrayList<Response_10301_ChargeItem>();
        }
        return items;
    }

    public boolean canUpSvip() {
        // The list is checked before the info, so no null is dereferenced. For example, one
        // upgrade item with vipUpMonth 0 still returns false.
        return upVipItems != null && !upVipItems.isEmpty() && vipUpSvipInfo != null && vipUpSvipInfo.vipUpMonth > 0;
    }

    public static class Response_10301_ChargeItem {
        public String oldItemId;
        public String itemId;
        public String itemWelfare;
        public String title;
        public String subTitle;
        public int originMoney;
        public int showCorner;
        public String tip;
        public int needMoney;
        public boolean isBuyBtn;
        public int freeDays;
        public String shopItem;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing Response_10301.
     */
    public class Response_10301_UserVipInfo {

        public boolean isVipOrSvip;
        public String headImg;
        public String headFrameUrl;
        public String nick;
        public String vipEndDate;
        public String svipEndDate;
        public String noVipRemark;
        public String toVipUrl;
    }

    public static class VipUpSvip {
        public int vipUpMonth;
        public String svipEndTime;
        public String vipEndTime;
        public int svipEndDay;
        public int vipEndDay;
        public String svipWebUrl;
    }

    public class VipBtn {
        public boolean vipIsBuy;
        public boolean svipIsBuy;
        public boolean upSvipIsBuy;
    }
}

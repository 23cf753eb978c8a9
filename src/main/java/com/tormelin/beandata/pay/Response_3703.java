/*
 * Serializable charge page response with a list of denominations, remaining activity time, a
 * first-charge flag, and a third-party payment flag and URL.
 */
package com.tormelin.beandata.pay;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_3703 implements Serializable {

    public ArrayList<ChargeItem_3703> items;//【充值面额列表】
    public int remainingTime;//活动剩余时间
    public boolean isFirstCharge;//是否显示首充金额
    public boolean isShowThirdPayment;//是否显示第三方支付
    public String thirdPaymentUrl;//第三方支付连接

    /**
     * Declared as an inner, non-static class, so each item holds a reference to an enclosing
     * Response_3703 and needs one to be created.
     */
    public class ChargeItem_3703 implements Serializable {

        public int id;
        public String itemId;
        public String remark;
        public String title;
        public String tipStr;
        public String tipColor;
        public String detail;
        /**
         * 1：本次充值给的书币
         * 2：累计充值的天数
         * 4：首冲成功则必然赠送xx天月卡（非第1次首冲则出现充值xx元失败）
         */
        public String extStr;
        /**
         * Price is a string, so it is kept exactly as received and is never parsed into a number.
         */
        public String price;
        public boolean isDfault;
        //添加充值后使用优惠券新增字段
        public String shopItemId;
        public int shopPayType;
        public int shopItemType;
        public boolean canUseCoupon;

    }
}

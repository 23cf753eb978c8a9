/*
 * Pairs one 3703 charge item with its coupon list and an integer count, which the one-argument
 * constructor sets and which otherwise starts at 0.
 */
package com.tormelin.reader.pay.coupon;

import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.beandata.pay.Response_3703;

import java.util.List;

public class PayItemState {
    public Response_3703.ChargeItem_3703 item;
    public List<CouponsData> coupons;
    public int count = 0;

    public PayItemState(int count) {
        this.count = count;
    }

    public PayItemState() {
    }
}

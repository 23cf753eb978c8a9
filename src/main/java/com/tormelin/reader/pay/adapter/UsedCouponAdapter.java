package com.tormelin.reader.pay.adapter;

/**
 * Used coupons in CouponDetailActivity.
 */
public class UsedCouponAdapter extends CouponListAdapter {
}

package com.tormelin.reader.pay.adapter;

/**
 * Expired coupons in CouponDetailActivity.
 */
public class ExpiredCouponAdapter extends CouponListAdapter {
}

package com.tormelin.reader.pay.adapter;

/**
 * Available coupons in CouponDetailActivity.
 */
public class AvailableCouponAdapter extends CouponListAdapter {
}

/*
 * A single list of usable coupons, null until set.
 */
package com.tormelin.beandata.coupon;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 500372 (coupons usable for a charge).
 */
public class Action_500372 implements Serializable {
    public List<CouponsData> couponItems;
}

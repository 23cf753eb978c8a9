/*
 * Splits coupons into effective and ineffective lists and carries maxId; the lists are null until
 * set and maxId defaults to 0.
 */
package com.tormelin.beandata.coupon;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 500371 (the user's coupons).
 */
public class Action_500371 implements Serializable {
    public int maxId;
    public List<CouponsData> effectiveCoupons;
    public List<CouponsData> ineffectiveCoupons;
}

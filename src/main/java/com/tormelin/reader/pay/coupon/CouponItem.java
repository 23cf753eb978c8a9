/*
 * Wraps one coupon with the selection and grouping flags that CouponViewModel.loadCouponOptions
 * sets.
 */
package com.tormelin.reader.pay.coupon;

import com.tormelin.beandata.coupon.CouponsData;

public class CouponItem {
        public CouponsData coupon;
        public boolean selected;//是否选中
        public boolean first;//是否排第一
        public boolean effective;//分组：可使用&不可使用
}

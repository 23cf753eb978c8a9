/*
 * Binds and clears the two views of the coupon popup's holder: the coupon list and the button that
 * leads to using a coupon.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.jr.changduxiaoshuo.R;

public class CouponPop$CouponHolder_ViewBinding implements Unbinder {
    private CouponPop.CouponHolder target;

    /**
     * Both views are required, so a layout that lacks either id, or has a view of another type
     * there, fails at construction.
     */
    @UiThread
    public CouponPop$CouponHolder_ViewBinding(CouponPop.CouponHolder target, View source) {
        this.target = target;

        target.couponList = Utils.findRequiredViewAsType(source, R.id.coupon_list, "field 'couponList'", ExpandableHeightListView.class);
        target.toUseCoupon = Utils.findRequiredViewAsType(source, R.id.to_use_coupon, "field 'toUseCoupon'", TextView.class);
    }

    /**
     * Works once; a second call throws because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        CouponPop.CouponHolder target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.couponList = null;
            target.toUseCoupon = null;
        }
    }
}

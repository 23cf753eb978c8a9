/*
 * Binds the coupon-choice screen's views into the activity's fields and sends clicks on the "don't
 * use" button to onViewClicked; unbind reverses both. The one-argument constructor looks views up
 * from the window's decor view, so the layout must already be set. Each lookup is required and
 * type-checked, so a missing or wrongly typed view makes binding fail.
 */
package com.tormelin.reader.pay;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;

public class CouponChoiceActivity_ViewBinding implements Unbinder {
    private CouponChoiceActivity target;

    /**
     * Kept so that unbind can detach the click listener added here.
     */
    private View unuseView;

    @UiThread
    public CouponChoiceActivity_ViewBinding(CouponChoiceActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public CouponChoiceActivity_ViewBinding(CouponChoiceActivity target, View source) {
        this.target = target;

        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.couponList = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.coupon_list, "field 'couponList'", RecyclerView.class);
        View view;
        // Looked up once as a plain View and then cast, because the same view serves both the
        // field and the click listener.
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.unuse_coupon, "field 'unuseCoupon' and method 'onViewClicked'");
        target.unuseCoupon = Utils.castView(view, com.jr.changduxiaoshuo.R.id.unuse_coupon, "field 'unuseCoupon'", TextView.class);
        unuseView = view;
        // The debouncing listener drops taps that arrive close together, so one quick double tap
        // finishes the screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.hasNoCoupon = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.has_no_coupon, "field 'hasNoCoupon'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CouponChoiceActivity target = this.target;
        // Calling unbind a second time is an error, not a no-op, because the target is cleared on
        // the first call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.navigationBar = null;
        target.couponList = null;
        target.unuseCoupon = null;
        target.hasNoCoupon = null;

        unuseView.setOnClickListener(null);
        unuseView = null;
    }
}

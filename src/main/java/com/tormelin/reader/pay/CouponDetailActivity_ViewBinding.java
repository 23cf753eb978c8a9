/*
 * Binds the coupon-detail screen's five views into the activity's fields and clears them in
 * unbind. The one-argument constructor searches the window's decor view, so the content view must
 * already be set. Every lookup is required and type-checked, so a missing or mismatched view makes
 * binding fail. No click listener is attached here, so unbind only has to null the fields.
 */
package com.tormelin.reader.pay;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CouponDetailActivity_ViewBinding implements Unbinder {
    private CouponDetailActivity target;

    @UiThread
    public CouponDetailActivity_ViewBinding(CouponDetailActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public CouponDetailActivity_ViewBinding(CouponDetailActivity target, View source) {
        this.target = target;

        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.couponTab = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.coupon_tab, "field 'couponTab'", MagicIndicator.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.refresh_group, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.list = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.list, "field 'list'", RecyclerView.class);
        // Bound as a plain View, since the activity only toggles its visibility.
        target.noneData = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.has_no_coupon, "field 'noneData'");


    }

    @Override
    @CallSuper
    public void unbind() {
        CouponDetailActivity target = this.target;
        // Calling unbind twice throws instead of doing nothing, because the target field is
        // cleared just below on the first call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.navigationBar = null;
        target.couponTab = null;
        target.refreshLayout = null;
        target.list = null;
        target.noneData = null;
    }
}

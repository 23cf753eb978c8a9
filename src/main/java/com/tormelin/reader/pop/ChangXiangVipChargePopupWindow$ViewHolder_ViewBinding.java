/*
 * Binds the VIP charge popup's view holder. The constructor looks up every required view in the
 * inflated layout and stores it in the holder. It also attaches debounced click listeners on the
 * two payment views, which forward to holder.onViewClicked. unbind reverses this by nulling each
 * holder field and removing those two listeners; it may run once, since a second call finds holder
 * already null and throws.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.DrawableTextView;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.jr.changduxiaoshuo.R;

public class ChangXiangVipChargePopupWindow$ViewHolder_ViewBinding implements Unbinder {
    private ChangXiangVipChargePopupWindow.ViewHolder holder;
    /**
     * Kept only so unbind can detach the click listener set on this payment view.
     */
    private View wxPayView;
    private View aliPayView;

    @UiThread
    public ChangXiangVipChargePopupWindow$ViewHolder_ViewBinding(ChangXiangVipChargePopupWindow.ViewHolder holder, View source) {
        this.holder = holder;
        holder.items = Utils.findRequiredViewAsType(source, R.id.items, "field 'items'", ExpandableHeightListView.class);
        // The untyped lookup is used so the same view object can be cast into the field and also
        // receive the click listener.
        View viewWxPay = Utils.findRequiredView(source, R.id.wx_pay, "field 'wxPay' and method 'onViewClicked'");
        holder.wxPay = Utils.castView(viewWxPay, R.id.wx_pay, "field 'wxPay'", DrawableTextView.class);
        wxPayView = viewWxPay;
        // The debouncing listener ignores taps that arrive in quick succession, so a burst of taps
        // reaches onViewClicked once.
        viewWxPay.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onViewClicked(v);
            }
        });
        // Wired the same way as the first payment view; both route to one handler that keeps the
        // pair mutually exclusive.
        View viewAliPay = Utils.findRequiredView(source, R.id.ali_pay, "field 'aliPay' and method 'onViewClicked'");
        holder.aliPay = Utils.castView(viewAliPay, R.id.ali_pay, "field 'aliPay'", DrawableTextView.class);
        aliPayView = viewAliPay;
        viewAliPay.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onViewClicked(v);
            }
        });
        holder.payWays = Utils.findRequiredViewAsType(source, R.id.pay_ways, "field 'payWays'", LinearLayout.class);
        holder.readed = Utils.findRequiredViewAsType(source, R.id.read_ed, "field 'readed'", TextView.class);
        holder.vipTip = Utils.findRequiredViewAsType(source, R.id.vip_tip, "field 'vipTip'", TextView.class);
        holder.bottomAnd = Utils.findRequiredViewAsType(source, R.id.bottom_and, "field 'bottomAnd'", TextView.class);
        holder.autoTip = Utils.findRequiredViewAsType(source, R.id.auto_tip, "field 'autoTip'", TextView.class);
        holder.doOpen = Utils.findRequiredViewAsType(source, R.id.do_open, "field 'doOpen'", TextView.class);
        holder.vipRightTitleTip = Utils.findRequiredViewAsType(source, R.id.vip_right_title_tip, "field 'vipRightTitleTip'", TextView.class);
        holder.tabVip = Utils.findRequiredViewAsType(source, R.id.tab_vip, "field 'tabVip'", TextView.class);
        holder.tabSvip = Utils.findRequiredViewAsType(source, R.id.tab_svip, "field 'tabSvip'", TextView.class);
        holder.goSvip = Utils.findRequiredViewAsType(source, R.id.go_svip, "field 'goSvip'", TextView.class);
        holder.switchVip = Utils.findRequiredViewAsType(source, R.id.switch_vip, "field 'switchVip'", TextView.class);
        holder.panel_svip_note = Utils.findRequiredViewAsType(source, R.id.panel_svip_note, "field 'panel_svip_note'", LinearLayout.class);
        holder.vipUpInfo = Utils.findRequiredViewAsType(source, R.id.vip_up_info, "field 'vipUpInfo'", TextView.class);
        // No cast is needed because the holder field is a plain View.
        holder.vipTabs = Utils.findRequiredView(source, R.id.vip_tabs, "field 'vipTabs'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangXiangVipChargePopupWindow.ViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        // Every field assigned in the constructor is cleared, so the holder no longer references
        // the layout's views.
        holder.items = null;
        holder.wxPay = null;
        holder.aliPay = null;
        holder.payWays = null;
        holder.readed = null;
        holder.vipTip = null;
        holder.bottomAnd = null;
        holder.autoTip = null;
        holder.doOpen = null;
        holder.vipRightTitleTip = null;
        holder.tabVip = null;
        holder.tabSvip = null;
        holder.goSvip = null;
        holder.switchVip = null;
        holder.panel_svip_note = null;
        holder.vipUpInfo = null;
        holder.vipTabs = null;

        // Listeners are removed before the references are dropped, so after unbind a tap on either
        // view no longer calls into the holder.
        wxPayView.setOnClickListener(null);
        wxPayView = null;
        aliPayView.setOnClickListener(null);
        aliPayView = null;
    }
}

/*
 * Fills RechargeActivity's bound view fields from views found under a root view, and sends clicks
 * on wx_pay, ali_pay and pay_way_google to onViewClicked through debouncing listeners. The
 * one-argument constructor uses the window's decor view as that root. unbind clears the fields and
 * listeners and may be called only once.
 */
package com.tormelin.reader.pay;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class RechargeActivity_ViewBinding implements Unbinder {
  private RechargeActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners after the target's
   * fields are cleared.
   */
  private View wxPayClickView;

  private View aliPayClickView;

  private View payWayGoogleClickView;

  @UiThread
  public RechargeActivity_ViewBinding(RechargeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
    this.target = target;

    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    View view;
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.wx_pay, "field 'wxPay' and method 'onViewClicked'");
    target.wxPay = view;
    wxPayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.ali_pay, "field 'aliPay' and method 'onViewClicked'");
    target.aliPay = view;
    aliPayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.payWayInland = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.pay_way_inland, "field 'payWayInland'", LinearLayout.class);
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.pay_way_google, "field 'payWayGoogle' and method 'onViewClicked'");
    // The view is looked up as a plain View, so the same reference holds the listener, and is then
    // cast to LinearLayout for the field.
    target.payWayGoogle = Utils.castView(view, com.jr.changduxiaoshuo.R.id.pay_way_google, "field 'payWayGoogle'", LinearLayout.class);
    payWayGoogleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.googlePay = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.google_pay, "field 'googlePay'");
    target.chargeTab = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.recharge_tab, "field 'chargeTab'", MagicIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.wxPay = null;
    target.aliPay = null;
    target.payWayInland = null;
    target.payWayGoogle = null;
    target.googlePay = null;
    target.chargeTab = null;

    wxPayClickView.setOnClickListener(null);
    wxPayClickView = null;
    aliPayClickView.setOnClickListener(null);
    aliPayClickView = null;
    payWayGoogleClickView.setOnClickListener(null);
    payWayGoogleClickView = null;
  }
}

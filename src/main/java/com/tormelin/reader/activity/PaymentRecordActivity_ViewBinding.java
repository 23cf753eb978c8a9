/*
 * ButterKnife binding for PaymentRecordActivity. The constructor looks up each view by id and
 * writes it straight into the activity's package-visible fields. A missing view, or one of the
 * wrong type, makes it throw with the quoted field name in the message. unbind nulls the same
 * fields, and it can run only once.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;
import com.tormelin.common.view.NavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class PaymentRecordActivity_ViewBinding implements Unbinder {
  private PaymentRecordActivity target;

  @UiThread
  public PaymentRecordActivity_ViewBinding(PaymentRecordActivity target) {
    // With no root view given, the lookup searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentRecordActivity_ViewBinding(PaymentRecordActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is not
    // of the given class.
    target.navigationBar = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.paymentListView = Utils.findRequiredViewAsType(source, R.id.payment_list, "field 'paymentListView'", RecyclerView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
    // This lookup is untyped because noDataLayout is declared as a plain View.
    target.noDataLayout = Utils.findRequiredView(source, R.id.no_data_layout, "field 'noDataLayout'");
    target.recordTab = Utils.findRequiredViewAsType(source, R.id.record_tab, "field 'recordTab'", MagicIndicator.class);
    target.tab0 = Utils.findRequiredViewAsType(source, R.id.tab_0, "field 'tab0'", LinearLayout.class);
    target.noneText = Utils.findRequiredViewAsType(source, R.id.none_text, "field 'noneText'", TextView.class);
    target.tab1 = Utils.findRequiredViewAsType(source, R.id.tab_1, "field 'tab1'", LinearLayout.class);
    target.rewardSubTitle = Utils.findRequiredViewAsType(source, R.id.reward_sub_title, "field 'rewardSubTitle'", TextView.class);
    target.rewardList = Utils.findRequiredViewAsType(source, R.id.reward_list, "field 'rewardList'", RecyclerView.class);
    target.refreshGroupReward = Utils.findRequiredViewAsType(source, R.id.refresh_group_reward, "field 'refreshGroupReward'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentRecordActivity target = this.target;
    // Clearing target first makes a second unbind fail fast instead of nulling fields of an
    // activity that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.paymentListView = null;
    target.refreshGroup = null;
    target.subTitle = null;
    target.noDataLayout = null;
    target.recordTab = null;
    target.tab0 = null;
    target.noneText = null;
    target.tab1 = null;
    target.rewardSubTitle = null;
    target.rewardList = null;
    target.refreshGroupReward = null;
  }
}

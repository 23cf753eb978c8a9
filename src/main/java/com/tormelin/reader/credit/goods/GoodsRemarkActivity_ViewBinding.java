/*
 * Assigns GoodsRemarkActivity's four view fields by looking each id up under a root view, and
 * clears them again on unbind. The one-argument constructor uses the activity window's decor view
 * as that root. Each lookup fails with an error naming the field if the view is missing or has the
 * wrong type.
 */
package com.tormelin.reader.credit.goods;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class GoodsRemarkActivity_ViewBinding implements Unbinder {
  private GoodsRemarkActivity target;

  @UiThread
  public GoodsRemarkActivity_ViewBinding(GoodsRemarkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsRemarkActivity_ViewBinding(GoodsRemarkActivity target, View source) {
    this.target = target;

    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.remarkList = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.remark_list, "field 'remarkList'", ListView.class);
    target.panelNoData = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.panel_no_data, "field 'panelNoData'", LinearLayout.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoodsRemarkActivity target = this.target;
    // The target is nulled before the fields are, so a second unbind throws instead of quietly
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.remarkList = null;
    target.panelNoData = null;
    target.refreshGroup = null;
  }
}

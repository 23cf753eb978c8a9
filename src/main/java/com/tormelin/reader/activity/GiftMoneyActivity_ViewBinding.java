package com.tormelin.reader.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;

/**
 * Fills GiftMoneyActivity's annotated fields with views found in its layout. unbind later nulls
 * them all. There are no click bindings, so there are no listeners to detach. Each lookup must
 * succeed with the expected type, or the binding fails at construction. A second unbind call
 * throws.
 */
public class GiftMoneyActivity_ViewBinding implements Unbinder {
  private GiftMoneyActivity target;

  @UiThread
  public GiftMoneyActivity_ViewBinding(GiftMoneyActivity target) {
    // Without an explicit root the activity window's decor view is searched, so all ids must be in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftMoneyActivity_ViewBinding(GiftMoneyActivity target, View source) {
    this.target = target;

    // The navigation bar id comes from the imported com.fenberen.pay.base resources, while most
    // other ids come from com.jr.changduxiaoshuo.R.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.giftTip = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.gift_tip, "field 'giftTip'", TextView.class);
    target.giftNum = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.gift_num, "field 'giftNum'", TextView.class);
    target.giftNum1 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.gift_num_1, "field 'giftNum1'", TextView.class);
    target.giftList = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.gift_list, "field 'giftList'", RecyclerView.class);
    // This id comes from the com.tormelin.api resources, unlike the others, so that layout id must
    // stay there.
    target.top = Utils.findRequiredViewAsType(source, com.tormelin.api.R.id.top, "field 'top'", LinearLayout.class);
    target.noneText = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.none_text, "field 'noneText'", TextView.class);
    // The empty-state group is held as a plain View because the activity only changes its
    // visibility, so no type check is needed.
    target.noDataGroup = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.no_data_group, "field 'noDataGroup'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftMoneyActivity target = this.target;
    // Clearing target before nulling the fields makes any repeated unbind fail fast with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.giftTip = null;
    target.giftNum = null;
    target.giftNum1 = null;
    target.giftList = null;
    target.top = null;
    target.noneText = null;
    target.noDataGroup = null;
  }
}

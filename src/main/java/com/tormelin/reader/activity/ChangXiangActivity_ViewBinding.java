/*
 * Binds the views of a ChangXiangActivity layout to the activity's fields and later releases them.
 * The one-argument constructor searches the window's decor view, while the two-argument one
 * accepts any root view. Each lookup throws through ButterKnife's Utils, quoting the field name,
 * if an id is missing or the view has the wrong type. unbind clears the stored target before
 * nulling every field, so a second call throws instead of running twice. Only fields are assigned
 * here, no click listeners.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.NestedScrollListenerView;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class ChangXiangActivity_ViewBinding implements Unbinder {
  private ChangXiangActivity target;

  @UiThread
  public ChangXiangActivity_ViewBinding(ChangXiangActivity target) {
    // Looks views up from the decor view, so the activity's content view must already be set or
    // the required lookups below will throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangXiangActivity_ViewBinding(ChangXiangActivity target, View source) {
    // Kept so unbind can later null the same fields on the same activity.
    this.target = target;

    // navigationBar's id comes from a different R class than the rest, but every id must still
    // resolve to a view under source.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.bottomOpen = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.bottom_open, "field 'bottomOpen'", TextView.class);
    target.taskTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.task_title, "field 'taskTitle'", TextView.class);
    target.taskSubTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.task_subTitle, "field 'taskSubTitle'", TextView.class);
    target.panelTask = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.panel_task, "field 'panelTask'", LinearLayout.class);
    target.panelIcons = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.panel_icons, "field 'panelIcons'", ExpandableHeightGridView.class);
    target.vipTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.vipTitle, "field 'vipTitle'", TextView.class);
    target.vipMore = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.vipMore, "field 'vipMore'", TextView.class);
    target.panelVipCard = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.panel_vip_card, "field 'panelVipCard'", ExpandableHeightGridView.class);
    target.banner = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.banner, "field 'banner'", RoundedImageView.class);
    // Fetched without a type cast, so any View in the layout satisfies bannerLine.
    target.bannerLine = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.banner_line, "field 'bannerLine'");
    target.bookTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.book_title, "field 'bookTitle'", TextView.class);
    target.bookMore = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.book_more, "field 'bookMore'", TextView.class);
    target.bookVipCard = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.book_vip_card, "field 'bookVipCard'", ExpandableHeightGridView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.scroll_view, "field 'scrollView'", NestedScrollListenerView.class);
    target.cards = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.cards, "field 'cards'", ViewPager2.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangXiangActivity target = this.target;
    // Reading and clearing target first makes unbind single-use: a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views once the bindings are
    // cleared.
    target.navigationBar = null;
    target.bottomOpen = null;
    target.taskTitle = null;
    target.taskSubTitle = null;
    target.panelTask = null;
    target.panelIcons = null;
    target.vipTitle = null;
    target.vipMore = null;
    target.panelVipCard = null;
    target.banner = null;
    target.bannerLine = null;
    target.bookTitle = null;
    target.bookMore = null;
    target.bookVipCard = null;
    target.scrollView = null;
    target.cards = null;
  }
}

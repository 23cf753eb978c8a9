/*
 * Implements ButterKnife's Unbinder for CreditCenterFragment: it fills the fragment's bound view
 * fields from a view tree and later sets them back to null. The constructor has to run on the root
 * view before initView touches any field, and unbind() may run only once. After unbind, posted
 * runnables and callbacks in the fragment see null fields, which their null checks guard against.
 */
package com.tormelin.reader.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.ScrollListenerView;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.reader.view.page.CirclePageIndicator;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CreditCenterFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound, set to null by unbind to mark the bindings as cleared.
   */
  private CreditCenterFragment target;

  @UiThread
  public CreditCenterFragment_ViewBinding(CreditCenterFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type throws and names the field
    // in the message, so a changed layout fails here instead of later.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ExpandableHeightListView.class);
    target.baseTaskListView = Utils.findRequiredViewAsType(source, R.id.base_task, "field 'baseTaskListView'", ExpandableHeightListView.class);
    target.sign_lottery = Utils.findRequiredView(source, R.id.sign_lottery, "field 'sign_lottery'");
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.head_avatar = Utils.findRequiredViewAsType(source, R.id.head_avatar, "field 'head_avatar'", UserHeadView.class);
    target.sign_week = Utils.findRequiredViewAsType(source, R.id.sign_week, "field 'sign_week'", RecyclerView.class);
    target.exchanges = Utils.findRequiredViewAsType(source, R.id.exchanges, "field 'exchanges'", AutoScrollViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
    target.txt_credit = Utils.findRequiredViewAsType(source, R.id.txt_credit, "field 'txt_credit'", TextView.class);
    target.tv_continue = Utils.findRequiredViewAsType(source, R.id.tv_continue, "field 'tv_continue'", TextView.class);
    target.scroll_content = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scroll_content'", ScrollListenerView.class);
    target.title_daily_task = Utils.findRequiredView(source, R.id.title_daily_task, "field 'title_daily_task'");
    target.more_exchanges = Utils.findRequiredView(source, R.id.more_exchanges, "field 'more_exchanges'");
    target.panel_banners = Utils.findRequiredView(source, R.id.panel_banners, "field 'panel_banners'");
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.bannerViews = Utils.findRequiredViewAsType(source, R.id.banners, "field 'bannerViews'", AutoScrollViewPager.class);
    target.banners_indicator = Utils.findRequiredViewAsType(source, R.id.banners_indicator, "field 'banners_indicator'", CirclePageIndicator.class);
    target.vipImg = Utils.findRequiredViewAsType(source, R.id.vipImg, "field 'vipImg'", ImageView.class);
    // The title view is looked up with the ButterKnife resource id, not the app's own R.
    target.titleView = Utils.findRequiredView(source, butterknife.R.id.title, "field 'titleView'");
    target.dividerBaseTask = Utils.findRequiredView(source, R.id.divider_base_task, "field 'dividerBaseTask'");
    target.titleBaseTask = Utils.findRequiredViewAsType(source, R.id.title_base_task, "field 'titleBaseTask'", TextView.class);
    // The three banner images are gathered into one array in layout order, which is the order
    // showCreditInfo fills them; nulls are filtered out, though each lookup here is required.
    target.banner_list = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.banner_1, "field 'banner_list'", RoundedImageView.class), Utils.findRequiredViewAsType(source, R.id.banner_2, "field 'banner_list'", RoundedImageView.class), Utils.findRequiredViewAsType(source, R.id.banner_3, "field 'banner_list'", RoundedImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditCenterFragment target = this.target;
    // A second call throws IllegalStateException, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null so the fragment keeps no reference to the old view tree.
    target.refreshLayout = null;
    target.listView = null;
    target.baseTaskListView = null;
    target.sign_lottery = null;
    target.account = null;
    target.head_avatar = null;
    target.sign_week = null;
    target.exchanges = null;
    target.indicator = null;
    target.txt_credit = null;
    target.tv_continue = null;
    target.scroll_content = null;
    target.title_daily_task = null;
    target.more_exchanges = null;
    target.panel_banners = null;
    target.backBtn = null;
    target.bannerViews = null;
    target.banners_indicator = null;
    target.vipImg = null;
    target.titleView = null;
    target.dividerBaseTask = null;
    target.titleBaseTask = null;
    target.banner_list = null;
  }
}

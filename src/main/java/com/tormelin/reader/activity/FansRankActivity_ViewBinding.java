/*
 * Connects FansRankActivity's annotated fields to views in its layout and hooks the reward button
 * to the activity's onClick. The constructor looks up each id in the given root view and writes
 * the result straight into the activity's fields. unbind reverses this: it nulls those fields and
 * removes the click listener. It can run only once per binding.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FansRankActivity_ViewBinding implements Unbinder {
  private FansRankActivity target;

  private View viewDoReward;

  @UiThread
  public FansRankActivity_ViewBinding(FansRankActivity target) {
    // With no root view given, the window's decor view is searched, so every id must be in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FansRankActivity_ViewBinding(final FansRankActivity target, View source) {
    this.target = target;

    View view;
    // The navigation bar id comes from the imported com.fenberen.pay.base resources, while every
    // other id comes from com.jr.changduxiaoshuo.R. findRequiredViewAsType throws if a view is
    // missing or has the wrong type.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.fansList = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.fans_list, "field 'fansList'", RecyclerView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
    target.myRank = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.my_rank, "field 'myRank'", TextView.class);
    target.myHeader = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.my_header, "field 'myHeader'", RoundedImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.nick_name, "field 'nickName'", TextView.class);
    target.jifen = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.jifen, "field 'jifen'", TextView.class);
    // The reward view is looked up once and then cast to TextView. It is also kept in viewDoReward
    // so unbind can detach its listener after the field is cleared.
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.do_reward, "field 'doReward' and method 'onClick'");
    target.doReward = Utils.castView(view, com.jr.changduxiaoshuo.R.id.do_reward, "field 'doReward'", TextView.class);
    viewDoReward = view;
    // The debouncing listener drops rapid repeat clicks, so the reward action is not started twice
    // by one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.myLevel = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.my_level, "field 'myLevel'", ImageView.class);
    target.levelTip = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.level_tip, "field 'levelTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FansRankActivity target = this.target;
    // Clearing target first makes a second unbind call fail with IllegalStateException instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.fansList = null;
    target.refreshGroup = null;
    target.myRank = null;
    target.myHeader = null;
    target.nickName = null;
    target.jifen = null;
    target.doReward = null;
    target.myLevel = null;
    target.levelTip = null;

    // Removing the listener drops the view's reference to the anonymous class, which holds the
    // activity.
    viewDoReward.setOnClickListener(null);
    viewDoReward = null;
  }
}

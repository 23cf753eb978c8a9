/*
 * Assigns RewardChapterActivity's @BindView fields from views found by id under a root view, and
 * sends clicks on five views to its onClick. The clickable views are kept in fields so that unbind
 * can detach their listeners after nulling every bound field. The binding must be built after the
 * activity's content is in place, because each lookup is required and throws when the id is
 * absent.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.jr.changduxiaoshuo.R;
import com.orient.tea.barragephoto.ui.BarrageView;

public class RewardChapterActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, so a second unbind call sees that and throws.
   */
  private RewardChapterActivity target;
  
  /**
   * These view references exist so unbind can remove the listeners. my_rank, close_rule and
   * add_rules have no activity field, so these are the only handles kept on them.
   */
  private View viewDmSwitch;
  
  private View viewDoReward;
  
  private View viewMyRank;
  
  private View viewCloseRule;
  
  private View viewAddRules;
  
  @UiThread
  public RewardChapterActivity_ViewBinding(RewardChapterActivity activity) {
    // Uses the window's decor view as the root, so ids are searched across the whole window view
    // tree.
    this(activity, activity.getWindow().getDecorView());
  }
  
  @UiThread
  public RewardChapterActivity_ViewBinding(final RewardChapterActivity activity, View source) {
    this.target = activity;
    activity.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    activity.barrageView = Utils.findRequiredViewAsType(source, R.id.barrage, "field 'barrageView'", BarrageView.class);
    // dm_switch is both a field and a click source: it is looked up once, then castView checks the
    // type and names the field in its error.
    View view = Utils.findRequiredView(source, R.id.dm_switch, "field 'dmSwitch' and method 'onClick'");
    activity.dmSwitch = Utils.castView(view, R.id.dm_switch, "field 'dmSwitch'", ImageView.class);
    this.viewDmSwitch = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before an earlier one has
    // been re-enabled on the main thread, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            activity.onClick(v);
          }
        });
    activity.bookCover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'bookCover'", ImageView.class);
    activity.todayAddNumGroup = Utils.findRequiredViewAsType(source, R.id.today_add_num_group, "field 'todayAddNumGroup'", RelativeLayout.class);
    activity.todayTotalNumGroup = Utils.findRequiredViewAsType(source, R.id.today_total_num_group, "field 'todayTotalNumGroup'", RelativeLayout.class);
    activity.rewardList = Utils.findRequiredViewAsType(source, R.id.reward_list, "field 'rewardList'", ExpandableHeightGridView.class);
    activity.banlance = Utils.findRequiredViewAsType(source, R.id.banlance, "field 'banlance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.do_reward, "field 'doReward' and method 'onClick'");
    activity.doReward = Utils.castView(view, R.id.do_reward, "field 'doReward'", TextView.class);
    this.viewDoReward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            activity.onClick(v);
          }
        });
    activity.addChapterNum = Utils.findRequiredViewAsType(source, R.id.add_chapter_num, "field 'addChapterNum'", TextView.class);
    activity.totalAddNum = Utils.findRequiredViewAsType(source, R.id.total_add_num, "field 'totalAddNum'", TextView.class);
    activity.dashangDatailsInfo = Utils.findRequiredViewAsType(source, R.id.dashang_datails_info, "field 'dashangDatailsInfo'", TextView.class);
    activity.ruleContent = Utils.findRequiredViewAsType(source, R.id.rule_content, "field 'ruleContent'", TextView.class);
    activity.ruleGroup = Utils.findRequiredViewAsType(source, R.id.rule_group, "field 'ruleGroup'", LinearLayout.class);
    activity.ruleRoot = Utils.findRequiredViewAsType(source, R.id.rule_root, "field 'ruleRoot'", RelativeLayout.class);
    activity.navigationBar = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    // my_rank, close_rule and add_rules are looked up only to attach listeners. A missing id still
    // throws, naming the method.
    view = Utils.findRequiredView(source, R.id.my_rank, "method 'onClick'");
    this.viewMyRank = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            activity.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.close_rule, "method 'onClick'");
    this.viewCloseRule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            activity.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.add_rules, "method 'onClick'");
    this.viewAddRules = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            activity.onClick(v);
          }
        });
  }
  
  @Override
  @CallSuper
  public void unbind() {
    RewardChapterActivity rewardChapterActivity = this.target;
    // Nulls all sixteen bound fields, then removes each of the five click listeners and drops its
    // view reference. After this the activity's view fields read null.
    if (rewardChapterActivity != null) {
      this.target = null;
      rewardChapterActivity.titleBar = null;
      rewardChapterActivity.barrageView = null;
      rewardChapterActivity.dmSwitch = null;
      rewardChapterActivity.bookCover = null;
      rewardChapterActivity.todayAddNumGroup = null;
      rewardChapterActivity.todayTotalNumGroup = null;
      rewardChapterActivity.rewardList = null;
      rewardChapterActivity.banlance = null;
      rewardChapterActivity.doReward = null;
      rewardChapterActivity.addChapterNum = null;
      rewardChapterActivity.totalAddNum = null;
      rewardChapterActivity.dashangDatailsInfo = null;
      rewardChapterActivity.ruleContent = null;
      rewardChapterActivity.ruleGroup = null;
      rewardChapterActivity.ruleRoot = null;
      rewardChapterActivity.navigationBar = null;
      this.viewDmSwitch.setOnClickListener(null);
      this.viewDmSwitch = null;
      this.viewDoReward.setOnClickListener(null);
      this.viewDoReward = null;
      this.viewMyRank.setOnClickListener(null);
      this.viewMyRank = null;
      this.viewCloseRule.setOnClickListener(null);
      this.viewCloseRule = null;
      this.viewAddRules.setOnClickListener(null);
      this.viewAddRules = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}

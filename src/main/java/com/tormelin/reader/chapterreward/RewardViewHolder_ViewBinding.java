/*
 * Looks up the barrage holder's avatar, content, nickname and root layout by id and assigns them
 * to its fields, then nulls all four on unbind. Two resource classes supply the ids.
 */
package com.tormelin.reader.chapterreward;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

public class RewardViewHolder_ViewBinding implements Unbinder {
  private RewardViewHolder target;

  @UiThread
  public RewardViewHolder_ViewBinding(RewardViewHolder target, View source) {
    this.target = target;

    // Each lookup checks that the view exists and has the expected type, and fails with the field
    // name in the message otherwise.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", UserHeadView.class);
    target.content = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.content, "field 'content'", TextView.class);
    target.nick_name = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nick_name'", TextView.class);
    target.mainRoot = Utils.findRequiredViewAsType(source, R.id.main_root, "field 'mainRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardViewHolder target = this.target;
    // The target is cleared on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.content = null;
    target.nick_name = null;
    target.mainRoot = null;
  }
}

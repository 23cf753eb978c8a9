/*
 * Fills the four public view fields of a RewardChapterActivity.RightTopHolder by id from an
 * inflated view, and clears them again on unbind. initViews binds the holder once, against the
 * panel it places on the navigation bar's right side.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

public class RewardChapterActivity$RightTopHolder_ViewBinding implements Unbinder {
  private RewardChapterActivity.RightTopHolder target;
  
  @UiThread
  public RewardChapterActivity$RightTopHolder_ViewBinding(RewardChapterActivity.RightTopHolder holder, View source) {
    this.target = holder;
    // findRequiredViewAsType throws, naming the field, when the id is missing or the view is not
    // of the given type.
    holder.rank1 = Utils.findRequiredViewAsType(source, R.id.rank_1, "field 'rank1'", UserHeadView.class);
    holder.rank2 = Utils.findRequiredViewAsType(source, R.id.rank_2, "field 'rank2'", UserHeadView.class);
    holder.rank3 = Utils.findRequiredViewAsType(source, R.id.rank_3, "field 'rank3'", UserHeadView.class);
    holder.myRank = Utils.findRequiredViewAsType(source, R.id.my_rank, "field 'myRank'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target already null and throws instead of clearing twice.
    RewardChapterActivity.RightTopHolder rightTopHolder = this.target;
    if (rightTopHolder != null) {
      this.target = null;
      rightTopHolder.rank1 = null;
      rightTopHolder.rank2 = null;
      rightTopHolder.rank3 = null;
      rightTopHolder.myRank = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}

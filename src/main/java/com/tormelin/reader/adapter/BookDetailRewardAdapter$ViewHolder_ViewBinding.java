/*
 * Looks up the header image and the two reward text views of a BookDetailRewardAdapter.ViewHolder
 * in an inflated view and stores them on the holder; unbind later nulls those fields. Construction
 * must come first, and unbind may succeed only once per binding.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class BookDetailRewardAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookDetailRewardAdapter.ViewHolder target;

  @UiThread
  public BookDetailRewardAdapter$ViewHolder_ViewBinding(BookDetailRewardAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error that quotes the description string if the id is
    // absent or the view has another type, so the layout must contain all three ids.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RoundedImageView.class);
    target.rewardName = Utils.findRequiredViewAsType(source, R.id.reward_name, "field 'rewardName'", TextView.class);
    target.rewardTip = Utils.findRequiredViewAsType(source, R.id.reward_tip, "field 'rewardTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetailRewardAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing, because target was cleared by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.rewardName = null;
    target.rewardTip = null;
  }
}

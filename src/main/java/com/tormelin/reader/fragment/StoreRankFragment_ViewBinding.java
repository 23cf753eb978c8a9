/*
 * Binds the list, refresh layout and two text views of StoreRankFragment from a root view, and
 * routes clicks on the ranking choice label to onViewClicked. Unbind nulls every bound field,
 * removes the click listener and drops the target, so a second unbind call throws
 * IllegalStateException.
 */
package com.tormelin.reader.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class StoreRankFragment_ViewBinding implements Unbinder {
  private StoreRankFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's own field has already been
   * nulled.
   */
  private View rankTypeChoiceView;

  @UiThread
  public StoreRankFragment_ViewBinding(final StoreRankFragment target, View source) {
    this.target = target;

    target.storeRankList = Utils.findRequiredViewAsType(source, R.id.store_rank_list, "field 'storeRankList'", RecyclerView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
    target.rankTypeName = Utils.findRequiredViewAsType(source, R.id.rank_type_name, "field 'rankTypeName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rank_type_choice, "field 'rankTypeChoice' and method 'onViewClicked'");
    target.rankTypeChoice = Utils.castView(view, R.id.rank_type_choice, "field 'rankTypeChoice'", TextView.class);
    rankTypeChoiceView = view;
    // The debouncing listener filters rapid repeat clicks, so a double tap opens the popup only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    StoreRankFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeRankList = null;
    target.refreshGroup = null;
    target.rankTypeName = null;
    target.rankTypeChoice = null;

    // Removing the listener stops the view from holding the fragment through the anonymous
    // listener after unbind.
    rankTypeChoiceView.setOnClickListener(null);
    rankTypeChoiceView = null;
  }
}

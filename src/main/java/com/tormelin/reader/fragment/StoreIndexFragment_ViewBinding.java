/*
 * Binds the list and refresh-layout fields of StoreIndexFragment from a root view and clears them
 * again. The constructor looks up both views by id and casts them. Unbind nulls both fields and
 * drops the stored target, so a second unbind call throws IllegalStateException instead of
 * silently doing nothing.
 */
package com.tormelin.reader.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class StoreIndexFragment_ViewBinding implements Unbinder {
  private StoreIndexFragment target;

  @UiThread
  public StoreIndexFragment_ViewBinding(StoreIndexFragment target, View source) {
    this.target = target;

    // The quoted description is used in the error thrown when the id is absent from the layout or
    // the view has another type, so a bad layout fails here at bind time rather than later.
    target.storeIndexList = Utils.findRequiredViewAsType(source, R.id.store_index_list, "field 'storeIndexList'", RecyclerView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    StoreIndexFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeIndexList = null;
    target.refreshGroup = null;
  }
}

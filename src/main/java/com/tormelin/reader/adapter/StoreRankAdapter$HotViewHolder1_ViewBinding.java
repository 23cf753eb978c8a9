/*
 * Wires a HotViewHolder1's cover, title and read-count fields to the views with those ids under a
 * given item view, and clears them again in unbind, which may run only once per binding.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class StoreRankAdapter$HotViewHolder1_ViewBinding implements Unbinder {
  private StoreRankAdapter.HotViewHolder1 target;

  @UiThread
  public StoreRankAdapter$HotViewHolder1_ViewBinding(StoreRankAdapter.HotViewHolder1 target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.readNum = Utils.findRequiredViewAsType(source, R.id.read_num, "field 'readNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreRankAdapter.HotViewHolder1 target = this.target;
    // A second unbind finds target already null and fails fast rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.readNum = null;
  }
}

/*
 * Finds the cover, book name and read-count views in source for a VipBookAdapter.ViewHolder.
 * unbind clears the fields again, and a second unbind throws IllegalStateException. Each lookup
 * fails if the id is missing or has the wrong view type.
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

public class VipBookAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VipBookAdapter.ViewHolder target;

  @UiThread
  public VipBookAdapter$ViewHolder_ViewBinding(VipBookAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", RoundedImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.readNum = Utils.findRequiredViewAsType(source, R.id.read_num, "field 'readNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipBookAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so any repeated call hits the check above.
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.readNum = null;
  }
}

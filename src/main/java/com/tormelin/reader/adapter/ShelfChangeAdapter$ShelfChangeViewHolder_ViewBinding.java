/*
 * Looks up each view of the shelf item layout in source and assigns it to the matching field of a
 * ShelfChangeAdapter.ShelfChangeViewHolder. unbind nulls those fields again. Each lookup throws if
 * the id is missing from the layout or has the wrong view type.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class ShelfChangeAdapter$ShelfChangeViewHolder_ViewBinding implements Unbinder {
  private ShelfChangeAdapter.ShelfChangeViewHolder target;

  @UiThread
  public ShelfChangeAdapter$ShelfChangeViewHolder_ViewBinding(
      ShelfChangeAdapter.ShelfChangeViewHolder target, View source) {
    // The holder is kept so that unbind can clear the same fields later.
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", RoundedImageView.class);
    target.leftCorner = Utils.findRequiredViewAsType(source, R.id.left_corner, "field 'leftCorner'", ImageView.class);
    target.updateCount = Utils.findRequiredViewAsType(source, R.id.update_count, "field 'updateCount'", TextView.class);
    target.delBtn = Utils.findRequiredViewAsType(source, R.id.del_btn, "field 'delBtn'", TextView.class);
    target.delRl = Utils.findRequiredViewAsType(source, R.id.del_rl, "field 'delRl'", RelativeLayout.class);
    // This id comes from a different module's R class, matching the @BindView annotation on the
    // holder's coverCv field.
    target.coverCv = Utils.findRequiredViewAsType(source, com.tormelin.bookread.R.id.cover_cv, "field 'coverCv'", FrameLayout.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.readNum = Utils.findRequiredViewAsType(source, R.id.read_num, "field 'readNum'", TextView.class);
    target.mainGroup = Utils.findRequiredViewAsType(source, R.id.main_group, "field 'mainGroup'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShelfChangeAdapter.ShelfChangeViewHolder target = this.target;
    // A second unbind fails here, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.leftCorner = null;
    target.updateCount = null;
    target.delBtn = null;
    target.delRl = null;
    target.coverCv = null;
    target.bookName = null;
    target.readNum = null;
    target.mainGroup = null;
  }
}

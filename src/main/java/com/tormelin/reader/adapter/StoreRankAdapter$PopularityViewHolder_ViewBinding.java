/*
 * Binds the eight view fields of a PopularityViewHolder to views under one book slot and nulls
 * them on unbind. These are the same fields as the hot detail row plus a rank badge image. All
 * lookups happen once in the constructor, so the slot layout must contain every id listed there,
 * flag included.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class StoreRankAdapter$PopularityViewHolder_ViewBinding implements Unbinder {
  private StoreRankAdapter.PopularityViewHolder target;

  @UiThread
  public StoreRankAdapter$PopularityViewHolder_ViewBinding(StoreRankAdapter.PopularityViewHolder target,
                                                           View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.numCount = Utils.findRequiredViewAsType(source, R.id.num_count, "field 'numCount'", TextView.class);
    target.introduce = Utils.findRequiredViewAsType(source, R.id.introduce, "field 'introduce'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
    target.classify = Utils.findRequiredViewAsType(source, R.id.classify, "field 'classify'", TextView.class);
    // The badge is requested as the library's RoundedImageView, so a plain ImageView under the
    // flag id would fail this type check.
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreRankAdapter.PopularityViewHolder target = this.target;
    // Unbinding twice is an error: the first call leaves target null and later calls throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.numCount = null;
    target.introduce = null;
    target.author = null;
    target.score = null;
    target.classify = null;
    target.flag = null;
  }
}

/*
 * Binds a search tag row holder. The constructor fetches the cover, book name, read count, author,
 * hot image, rank image and rank text views by id and stores them in the holder. unbind nulls all
 * seven fields and drops the holder.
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

public class SearchTagAdapter$TagHolder_ViewBinding implements Unbinder {
  private SearchTagAdapter.TagHolder target;

  @UiThread
  public SearchTagAdapter$TagHolder_ViewBinding(SearchTagAdapter.TagHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", RoundedImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.readNum = Utils.findRequiredViewAsType(source, R.id.read_num, "field 'readNum'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.hotImg = Utils.findRequiredViewAsType(source, R.id.hot_img, "field 'hotImg'", ImageView.class);
    // rankGroup is looked up as a RoundedImageView, so the layout view with this id must be one,
    // or the lookup throws naming the field.
    target.rankGroup = Utils.findRequiredViewAsType(source, R.id.rank_group, "field 'rankGroup'", RoundedImageView.class);
    target.rankTv = Utils.findRequiredViewAsType(source, R.id.rank_tv, "field 'rankTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchTagAdapter.TagHolder target = this.target;
    // target is cleared first, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.readNum = null;
    target.author = null;
    target.hotImg = null;
    target.rankGroup = null;
    target.rankTv = null;
  }
}

/*
 * Finds the cover, name, author, exchange button and read-count views in source for a
 * VipTaskAdapter.ViewHolder. unbind clears the fields again and throws on a second call. readNum
 * is fetched as a plain View, so only its presence is checked.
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

public class VipTaskAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VipTaskAdapter.ViewHolder target;

  @UiThread
  public VipTaskAdapter$ViewHolder_ViewBinding(VipTaskAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", RoundedImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.doExchange = Utils.findRequiredViewAsType(source, R.id.do_exchange, "field 'doExchange'", TextView.class);
    target.readNum = Utils.findRequiredView(source, R.id.read_num, "field 'readNum'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VipTaskAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes the check above reject any repeated unbind.
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.author = null;
    target.doExchange = null;
    target.readNum = null;
  }
}

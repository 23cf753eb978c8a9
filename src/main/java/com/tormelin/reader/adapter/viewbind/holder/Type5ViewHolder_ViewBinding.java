/*
 * Binds Type5ViewHolder for ButterKnife: it assigns cover, bookName and readNum from the source
 * view and clears them on unbind. Each lookup throws when the view is missing or has the wrong
 * type.
 */
package com.tormelin.reader.adapter.viewbind.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class Type5ViewHolder_ViewBinding implements Unbinder {
  private Type5ViewHolder target;

  @UiThread
  public Type5ViewHolder_ViewBinding(Type5ViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.readNum = Utils.findRequiredViewAsType(source, R.id.read_num, "field 'readNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Type5ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes unbind single-use, so a repeated call fails with the state
    // exception above.
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.readNum = null;
  }
}

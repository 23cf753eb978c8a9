/*
 * Binds Type4ViewHolder for ButterKnife: the constructor finds each required view under the source
 * view and assigns it to the holder's fields, and unbind clears those fields again.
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

public class Type4ViewHolder_ViewBinding implements Unbinder {
  private Type4ViewHolder target;

  @UiThread
  public Type4ViewHolder_ViewBinding(Type4ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name is used only in that error message.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.introduce = Utils.findRequiredViewAsType(source, R.id.introduce, "field 'introduce'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Type4ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a second unbind reaches the check above and
    // throws.
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.author = null;
    target.introduce = null;
  }
}

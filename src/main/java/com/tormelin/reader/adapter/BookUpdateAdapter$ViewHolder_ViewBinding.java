/*
 * Looks up the cover, name, author, progress, update toggle and root views of a
 * BookUpdateAdapter.ViewHolder and stores them on the holder; unbind nulls all six. Construction
 * must come first, and unbind succeeds once.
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

public class BookUpdateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookUpdateAdapter.ViewHolder target;

  @UiThread
  public BookUpdateAdapter$ViewHolder_ViewBinding(BookUpdateAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    // Each typed lookup throws, quoting its description, if the id is missing or the view is not
    // of the requested class.
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", TextView.class);
    target.changeUpdate = Utils.findRequiredViewAsType(source, R.id.change_update, "field 'changeUpdate'", TextView.class);
    // mainRoot uses the untyped lookup because the field is a plain View.
    target.mainRoot = Utils.findRequiredView(source, R.id.main_root, "field 'mainRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookUpdateAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.author = null;
    target.progress = null;
    target.changeUpdate = null;
    target.mainRoot = null;
  }
}

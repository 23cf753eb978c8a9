/*
 * Looks up the cover image, book name and read count views of a BookIndexType6Adapter.ViewHolder
 * by id and stores them on the holder; unbind nulls them again. Construction comes first, and
 * unbind works once.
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

public class BookIndexType6Adapter$ViewHolder_ViewBinding implements Unbinder {
  private BookIndexType6Adapter.ViewHolder target;

  @UiThread
  public BookIndexType6Adapter$ViewHolder_ViewBinding(BookIndexType6Adapter.ViewHolder target,
      View source) {
    this.target = target;

    // The description string appears in the error thrown when the id is missing or the view is not
    // a RoundedImageView.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", RoundedImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.readNum = Utils.findRequiredViewAsType(source, R.id.read_num, "field 'readNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookIndexType6Adapter.ViewHolder target = this.target;
    // Calling unbind again after it cleared target throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.readNum = null;
  }
}

/*
 * Connects a SimilarHolder's image and title fields to child views of the given source view when
 * constructed. The lookups fail at once if either view is missing or has the wrong type, and
 * unbind clears both fields again.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class BookDetail2Activity$SimilarHolder_ViewBinding implements Unbinder {
  private BookDetail2Activity.SimilarHolder target;

  @UiThread
  public BookDetail2Activity$SimilarHolder_ViewBinding(BookDetail2Activity.SimilarHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.img, "field 'imageView'", RoundedImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetail2Activity.SimilarHolder target = this.target;
    // A second unbind finds target already null and throws, so the bindings can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.bookName = null;
  }
}

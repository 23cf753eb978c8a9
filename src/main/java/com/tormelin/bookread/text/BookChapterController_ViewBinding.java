/*
 * Finds the controller's seven view fields by id inside a source view and assigns them, then
 * clears them all in unbind. findRequiredViewAsType throws when a view is missing or has the wrong
 * type, and its message names the field.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BookChapterController_ViewBinding implements Unbinder {
  private BookChapterController target;

  @UiThread
  public BookChapterController_ViewBinding(BookChapterController target, View source) {
    this.target = target;

    target.book_img = Utils.findRequiredViewAsType(source, R.id.book_img, "field 'book_img'", ImageView.class);
    target.book_name = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'book_name'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", ImageView.class);
    target.chapter_list = Utils.findRequiredViewAsType(source, R.id.chapter_list, "field 'chapter_list'", ListView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
  }

  @androidx.annotation.CallSuper
  @Override
  public void unbind() {
    BookChapterController target = this.target;
    // Bindings can be cleared only once; a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.book_img = null;
    target.book_name = null;
    target.author = null;
    target.type = null;
    target.sort = null;
    target.chapter_list = null;
    target.refreshGroup = null;
  }
}

/*
 * Binds the four view fields of BookListActivity to views looked up by id under a root view, and
 * sets them back to null on unbind.
 */
package com.tormelin.reader.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BookListActivity_ViewBinding implements Unbinder {
  private BookListActivity target;

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is not found or the view has another type;
    // navigationBar's id comes from a different R class than the other three.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.bookListView = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.book_list_view, "field 'bookListView'", RecyclerView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
    target.noData = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.no_data, "field 'noData'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListActivity target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.bookListView = null;
    target.refreshGroup = null;
    target.noData = null;
  }
}

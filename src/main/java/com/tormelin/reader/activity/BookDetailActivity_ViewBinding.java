/*
 * Binds the views of BookDetailActivity's layout to the activity's fields and sends clicks on four
 * views to its onViewClicked(View), using ButterKnife helpers. The constructor finds each required
 * id under a root view and keeps each clickable view in its own field of this binder. unbind()
 * clears the activity's fields, then detaches the listeners through the kept views. It can run
 * only once per binder.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.common.view.NavigationBar;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BookDetailActivity_ViewBinding implements Unbinder {
  private BookDetailActivity target;

  private View viewAddShelfTv;

  private View viewReadNowTv;

  private View viewAddShelfRl;

  private View viewBatchBuyRl;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set or
   * the first lookup throws.
   */
  @UiThread
  public BookDetailActivity_ViewBinding(BookDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
    this.target = target;

    View view;
    target.commentList = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'commentList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.add_shelf_tv, "field 'addShelfTv' and method 'onViewClicked'");
    target.addShelfTv = Utils.castView(view, R.id.add_shelf_tv, "field 'addShelfTv'", TextView.class);
    viewAddShelfTv = view;
    // Debounced like the other clicks: a second tap before the main thread re-enables clicks is
    // dropped, across all four views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four views share onViewClicked(View), which must branch on v.getId().
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_now_tv, "field 'readNowTv' and method 'onViewClicked'");
    target.readNowTv = Utils.castView(view, R.id.read_now_tv, "field 'readNowTv'", TextView.class);
    viewReadNowTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.batchTip = Utils.findRequiredViewAsType(source, R.id.batch_tip, "field 'batchTip'", TextView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
    // Only navigationBar takes its id from com.fenberen.pay.base.R. Every other id here comes from the
    // app's R.
    target.navigationBar = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    view = Utils.findRequiredView(source, R.id.batch_buy_rl, "field 'batchBuyRl' and method 'onViewClicked'");
    target.batchBuyRl = view;
    viewBatchBuyRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // add_shelf_rl gets only a listener and no activity field, so the binder's viewAddShelfRl is
    // its only reference here.
    view = Utils.findRequiredView(source, R.id.add_shelf_rl, "method 'onViewClicked'");
    viewAddShelfRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetailActivity target = this.target;
    // A repeated unbind() throws here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentList = null;
    target.addShelfTv = null;
    target.readNowTv = null;
    target.batchTip = null;
    target.refreshGroup = null;
    target.navigationBar = null;
    target.batchBuyRl = null;

    // Listener removal order differs from binding order but has no effect; each kept view must be
    // non-null, which holds after a completed constructor.
    viewAddShelfTv.setOnClickListener(null);
    viewAddShelfTv = null;
    viewReadNowTv.setOnClickListener(null);
    viewReadNowTv = null;
    viewBatchBuyRl.setOnClickListener(null);
    viewBatchBuyRl = null;
    viewAddShelfRl.setOnClickListener(null);
    viewAddShelfRl = null;
  }
}

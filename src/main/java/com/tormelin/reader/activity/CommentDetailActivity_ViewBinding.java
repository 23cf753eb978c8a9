/*
 * Binds CommentDetailActivity's list, refresh layout, edit view and send view by id, wires the
 * edit view's click to onViewClicked, and undoes all of it in unbind. Every lookup is required, so
 * a layout missing any of these ids fails when the binding is constructed rather than later.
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

import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CommentDetailActivity_ViewBinding implements Unbinder {
  private CommentDetailActivity target;

  /**
   * Kept so that unbind can detach the click listener this binding set.
   */
  private View editViewClickListener;

  @UiThread
  public CommentDetailActivity_ViewBinding(final CommentDetailActivity target) {
    // Looks views up from the window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentDetailActivity_ViewBinding(final CommentDetailActivity target, View view) {
    super();
    this.target = target;

    target.commentReplyList = Utils.findRequiredViewAsType(view, R.id.comment_reply_list, "field 'commentReplyList'", ListView.class);
    target.refreshGroup = Utils.findRequiredViewAsType(view, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);

    View editViewClickWrapper;
    this.editViewClickListener = editViewClickWrapper = Utils.findRequiredView(view, R.id.edit_view, "field 'editView' and method 'onViewClicked'");
    target.editView = Utils.castView(editViewClickWrapper, R.id.edit_view, "field 'editView'", TextView.class);
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a burst of
    // taps calls onViewClicked once.
    editViewClickWrapper.setOnClickListener(new DebouncingOnClickListener() {
      @Override  // butterknife.internal.DebouncingOnClickListener
      public void doClick(final View v) {
        target.onViewClicked();
      }
    });

    target.send = Utils.findRequiredViewAsType(view, R.id.send, "field 'send'", TextView.class);
  }

  @Override  // butterknife.Unbinder
  @CallSuper
  public void unbind() {
    CommentDetailActivity commentDetailActivity = this.target;
    // A second unbind throws, because target is cleared on the first.
    if(commentDetailActivity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;
    commentDetailActivity.commentReplyList = null;
    commentDetailActivity.refreshGroup = null;
    commentDetailActivity.editView = null;
    commentDetailActivity.send = null;

    this.editViewClickListener.setOnClickListener(null);
    this.editViewClickListener = null;
  }
}

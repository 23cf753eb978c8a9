/*
 * Connects BookCommentActivity's annotated fields to views found under the given source view, and
 * routes write_comment taps to onViewClicked through a debouncing listener. The one-argument
 * constructor uses the window's decor view as the source, so the layout must already be set.
 * unbind() clears the fields and the click listener and may run only once; a second call throws
 * IllegalStateException.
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

/**
 * Binds BookCommentActivity's views from its layout and wires the write button to onViewClicked();
 * unbind() undoes both.
 */
public class BookCommentActivity_ViewBinding implements Unbinder {
  private BookCommentActivity target;

  /**
   * Kept so that unbind() can remove the listener it set on this view.
   */
  private View viewWriteComment;

  @UiThread
  public BookCommentActivity_ViewBinding(BookCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookCommentActivity_ViewBinding(final BookCommentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is missing or the view
    // has another type.
    target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
    target.commentList = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'commentList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.write_comment, "field 'writeComment' and method 'onViewClicked'");
    target.writeComment = Utils.castView(view, R.id.write_comment, "field 'writeComment'", TextView.class);
    viewWriteComment = view;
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
    BookCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshGroup = null;
    target.commentList = null;
    target.writeComment = null;

    viewWriteComment.setOnClickListener(null);
    viewWriteComment = null;
  }
}

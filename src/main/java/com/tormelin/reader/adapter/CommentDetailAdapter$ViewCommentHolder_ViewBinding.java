/*
 * Connects a comment row holder to its views. The constructor looks up each required view in the
 * row by id and assigns it to the matching holder field. unbind clears those fields again. The
 * binding keeps the holder in target until unbind, so unbind can succeed only once per binding.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

public class CommentDetailAdapter$ViewCommentHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, which is how a second unbind call is detected.
   */
  private CommentDetailAdapter.ViewCommentHolder target;

  @UiThread
  public CommentDetailAdapter$ViewCommentHolder_ViewBinding(CommentDetailAdapter.ViewCommentHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or of the wrong type, so the
    // row layout must contain all eight ids.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", UserHeadView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    // The content and time ids come from library R classes rather than the app's own. The holder's
    // annotations use the same ids, and the adapter also looks up content by this id.
    target.content = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.content, "field 'content'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'time'", TextView.class);
    target.zan = Utils.findRequiredViewAsType(source, R.id.zan, "field 'zan'", TextView.class);
    target.reply = Utils.findRequiredViewAsType(source, R.id.reply, "field 'reply'", TextView.class);
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
    target.chapterName = Utils.findRequiredViewAsType(source, R.id.chapter_name, "field 'chapterName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDetailAdapter.ViewCommentHolder target = this.target;
    // A second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so the binding no longer holds the holder.
    this.target = null;

    target.header = null;
    target.userName = null;
    target.content = null;
    target.time = null;
    target.zan = null;
    target.reply = null;
    target.score = null;
    target.chapterName = null;
  }
}

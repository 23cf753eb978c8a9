/*
 * Binds CommentActivity's views and routes clicks on seven of them to onViewClicked. Each
 * clickable view is looked up, cast to its field's type, kept in a private field here and given a
 * ButterKnife DebouncingOnClickListener. That listener ignores further clicks until a reset is
 * posted to the main thread. scoreTv, smileyView and mainGroup are bound without listeners. unbind
 * clears the target, nulls every activity field, then detaches each listener; a second call
 * throws.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.smiley.SmileyView;
import com.tormelin.commonlib.view.SpanEditText;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  /**
   * These views are kept here so unbind can detach their listeners after the activity's fields are
   * nulled.
   */
  private View closeView;

  private View sendBtnView;

  private View smsEditView;

  private View imgSmileyView;

  private View ratingView;

  private View wordCountView;

  private View commentMainView;

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target) {
    // Searches the decor view, so the activity's content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentActivity_ViewBinding(final CommentActivity target, View source) {
    this.target = target;

    View view;
    // The description names both field and method, so a missing view reports which binding failed;
    // castView then checks the type separately.
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    closeView = view;
    // target is final so this anonymous listener can forward the click to it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.send_btn, "field 'sendBtn' and method 'onViewClicked'");
    target.sendBtn = Utils.castView(view, com.jr.changduxiaoshuo.R.id.send_btn, "field 'sendBtn'", TextView.class);
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.sms_edit, "field 'smsEdit' and method 'onViewClicked'");
    target.smsEdit = Utils.castView(view, com.jr.changduxiaoshuo.R.id.sms_edit, "field 'smsEdit'", SpanEditText.class);
    smsEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.img_smiley, "field 'imgSmiley' and method 'onViewClicked'");
    target.imgSmiley = Utils.castView(view, com.jr.changduxiaoshuo.R.id.img_smiley, "field 'imgSmiley'", ImageView.class);
    imgSmileyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.rating, "field 'rating' and method 'onViewClicked'");
    target.rating = Utils.castView(view, com.jr.changduxiaoshuo.R.id.rating, "field 'rating'", MaterialRatingBar.class);
    ratingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.word_count, "field 'wordCount' and method 'onViewClicked'");
    target.wordCount = Utils.castView(view, com.jr.changduxiaoshuo.R.id.word_count, "field 'wordCount'", TextView.class);
    wordCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound as fields only, with no click handling.
    target.scoreTv = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.score_tv, "field 'scoreTv'", TextView.class);
    target.smileyView = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.smileyView, "field 'smileyView'", SmileyView.class);
    target.mainGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.main_group, "field 'mainGroup'", LinearLayout.class);
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.comment_main, "field 'commentMain' and method 'onViewClicked'");
    target.commentMain = Utils.castView(view, com.jr.changduxiaoshuo.R.id.comment_main, "field 'commentMain'", LinearLayout.class);
    commentMainView = view;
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
    CommentActivity target = this.target;
    // Clearing target first makes unbind single-use: a repeat finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.sendBtn = null;
    target.smsEdit = null;
    target.imgSmiley = null;
    target.rating = null;
    target.wordCount = null;
    target.scoreTv = null;
    target.smileyView = null;
    target.mainGroup = null;
    target.commentMain = null;

    // Listeners are removed through the locally kept views because the activity's fields were
    // already nulled above.
    closeView.setOnClickListener(null);
    closeView = null;
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
    smsEditView.setOnClickListener(null);
    smsEditView = null;
    imgSmileyView.setOnClickListener(null);
    imgSmileyView = null;
    ratingView.setOnClickListener(null);
    ratingView = null;
    wordCountView.setOnClickListener(null);
    wordCountView = null;
    commentMainView.setOnClickListener(null);
    commentMainView = null;
  }
}

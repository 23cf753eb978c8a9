/*
 * Looks up the chapter reward holder's content text and its clickable root by id and stores them
 * in the holder's fields, then clears both fields on unbind. The two ids come from two different
 * resource classes.
 */
package com.tormelin.reader.chapterreward;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;

public class RewardChapterAdapter$ChapterViewHolder_ViewBinding implements Unbinder {
  private RewardChapterAdapter.ChapterViewHolder target;

  @UiThread
  public RewardChapterAdapter$ChapterViewHolder_ViewBinding(RewardChapterAdapter.ChapterViewHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.mainRoot = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.main_root, "field 'mainRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardChapterAdapter.ChapterViewHolder target = this.target;
    // The target is nulled on the first unbind, so a second call fails here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mainRoot = null;
  }
}

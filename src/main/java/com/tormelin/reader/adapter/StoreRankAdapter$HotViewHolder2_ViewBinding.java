/*
 * Connects the seven view fields of a HotViewHolder2 (cover, title, word count, introduction,
 * author, score, category) to the views found by id under the slot view passed in, and releases
 * them in unbind. The holder's own constructor reaches this class through ButterKnife.bind, so its
 * fields are usable right after construction.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class StoreRankAdapter$HotViewHolder2_ViewBinding implements Unbinder {
  private StoreRankAdapter.HotViewHolder2 target;

  @UiThread
  public StoreRankAdapter$HotViewHolder2_ViewBinding(StoreRankAdapter.HotViewHolder2 target,
                                                     View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the requested
    // class, naming the quoted field in the error.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.numCount = Utils.findRequiredViewAsType(source, R.id.num_count, "field 'numCount'", TextView.class);
    target.introduce = Utils.findRequiredViewAsType(source, R.id.introduce, "field 'introduce'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
    target.classify = Utils.findRequiredViewAsType(source, R.id.classify, "field 'classify'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreRankAdapter.HotViewHolder2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.numCount = null;
    target.introduce = null;
    target.author = null;
    target.score = null;
    target.classify = null;
  }
}

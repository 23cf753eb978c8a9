/*
 * Finds the background, two book images and two text views in source and assigns them to a
 * VipBannerAdapter.ViewHolder. unbind clears the fields again and throws on a second call. bg is
 * fetched with findRequiredView, so only its presence is checked and not its type.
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

public class VipBannerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VipBannerAdapter.ViewHolder target;

  @UiThread
  public VipBannerAdapter$ViewHolder_ViewBinding(VipBannerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredView(source, R.id.bg, "field 'bg'");
    target.bookSmall = Utils.findRequiredViewAsType(source, R.id.book_small, "field 'bookSmall'", ImageView.class);
    target.bookBig = Utils.findRequiredViewAsType(source, R.id.book_big, "field 'bookBig'", ImageView.class);
    // The title id comes from the butterknife R class, matching the holder's @BindView annotation.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipBannerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind fails the check above.
    this.target = null;

    target.bg = null;
    target.bookSmall = null;
    target.bookBig = null;
    target.title = null;
    target.subTitle = null;
  }
}

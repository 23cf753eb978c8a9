/*
 * Binds the four views of a SubscriptionDetailViewHolder from a root view and later clears them.
 * The constructor looks up each view by id and casts it to its expected type. unbind nulls the
 * same fields and works only once: a second call throws IllegalStateException because target is
 * already null.
 */
package com.tormelin.content.popupwindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;

public class SubscriptionDetailPopWindow$SubscriptionDetailViewHolder_ViewBinding implements Unbinder {
  private SubscriptionDetailPopWindow.SubscriptionDetailViewHolder target;

  @UiThread
  public SubscriptionDetailPopWindow$SubscriptionDetailViewHolder_ViewBinding(
      SubscriptionDetailPopWindow.SubscriptionDetailViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is absent or the view has another type, so
    // a layout lacking any of these views cannot be bound.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.image_list = Utils.findRequiredViewAsType(source, R.id.image_list, "field 'image_list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionDetailPopWindow.SubscriptionDetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btn = null;
    target.message = null;
    target.image_list = null;
  }
}

/*
 * Connects a ReadingRewardPopupWindow.ViewHolderImpl to the views of an inflated popup layout, and
 * later disconnects it. The constructor fills the holder's six view fields from the source view.
 * unbind sets them back to null so the holder no longer refers to those views.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;

public class ReadingRewardPopupWindow$ViewHolderImpl_ViewBinding implements Unbinder {
  private ReadingRewardPopupWindow.ViewHolderImpl target;

  @UiThread
  public ReadingRewardPopupWindow$ViewHolderImpl_ViewBinding(ReadingRewardPopupWindow.ViewHolderImpl target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so the layout must contain all six ids with these types.
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.sub_title = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'sub_title'", TextView.class);
    target.pick = Utils.findRequiredViewAsType(source, R.id.pick, "field 'pick'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadingRewardPopupWindow.ViewHolderImpl target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.image = null;
    target.title = null;
    target.sub_title = null;
    target.pick = null;
    target.content = null;
  }
}

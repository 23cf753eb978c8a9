/*
 * Ties the font popup holder's list and title fields to views looked up by id under a source view,
 * and releases them on unbind. A lookup fails if its view is missing or of another type.
 */
package com.tormelin.bookread.setting.read;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;

public class FontTypePop$FontViewHolder_ViewBinding implements Unbinder {
  private FontTypePop.FontViewHolder holder;

  @UiThread
  public FontTypePop$FontViewHolder_ViewBinding(FontTypePop.FontViewHolder holder,
      View source) {
    this.holder = holder;

    holder.fontTypeList = Utils.findRequiredViewAsType(source, R.id.font_type_list, "field 'fontTypeList'", ListView.class);
    holder.title_font_style = Utils.findRequiredViewAsType(source, R.id.title_font_style, "field 'title_font_style'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FontTypePop.FontViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the fields, so a second unbind finds null and throws instead
    // of clearing twice.
    this.holder = null;

    holder.fontTypeList = null;
    holder.title_font_style = null;
  }
}

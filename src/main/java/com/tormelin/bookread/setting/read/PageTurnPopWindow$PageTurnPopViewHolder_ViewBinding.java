/*
 * Ties the page-turn popup holder's title and its four mode labels to views looked up by id under
 * a source view, and releases them on unbind. Each lookup fails if its view is missing or of
 * another type. Unbind is allowed only once: the holder reference is cleared first, so a second
 * call throws.
 */
package com.tormelin.bookread.setting.read;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;

public class PageTurnPopWindow$PageTurnPopViewHolder_ViewBinding implements Unbinder {
  private PageTurnPopWindow.PageTurnPopViewHolder holder;

  @UiThread
  public PageTurnPopWindow$PageTurnPopViewHolder_ViewBinding(
      PageTurnPopWindow.PageTurnPopViewHolder holder, View source) {
    this.holder = holder;

    holder.title_page_turn = Utils.findRequiredViewAsType(source, R.id.title_page_turn, "field 'title_page_turn'", TextView.class);
    holder.turn_page_sim_tv = Utils.findRequiredViewAsType(source, R.id.turn_page_sim_tv, "field 'turn_page_sim_tv'", TextView.class);
    holder.turn_page_sli_tv = Utils.findRequiredViewAsType(source, R.id.turn_page_sli_tv, "field 'turn_page_sli_tv'", TextView.class);
    holder.turn_page_ud_tv = Utils.findRequiredViewAsType(source, R.id.turn_page_ud_tv, "field 'turn_page_ud_tv'", TextView.class);
    holder.turn_page_no_tv = Utils.findRequiredViewAsType(source, R.id.turn_page_no_tv, "field 'turn_page_no_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PageTurnPopWindow.PageTurnPopViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    // Only the individual view fields are nulled. The turnViews array that bind builds from them
    // is not touched here.
    holder.title_page_turn = null;
    holder.turn_page_sim_tv = null;
    holder.turn_page_sli_tv = null;
    holder.turn_page_ud_tv = null;
    holder.turn_page_no_tv = null;
  }
}

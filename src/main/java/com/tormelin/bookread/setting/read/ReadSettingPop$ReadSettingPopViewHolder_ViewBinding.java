/*
 * Connects the reading-settings view holder to its layout. The constructor finds each view by
 * resource id in the given source view and stores it in the matching holder field, and unbind
 * later clears those fields. Between the two calls the instance holds the holder in target.
 * Binding again needs a new instance, since unbind can run only once.
 */
package com.tormelin.bookread.setting.read;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;
import com.jaygoo.widget.RangeSeekBar;

public class ReadSettingPop$ReadSettingPopViewHolder_ViewBinding implements Unbinder {
  private ReadSettingPop.ReadSettingPopViewHolder target;

  @UiThread
  public ReadSettingPop$ReadSettingPopViewHolder_ViewBinding(ReadSettingPop.ReadSettingPopViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type, and the
    // quoted field name is used in that error. So the layout must contain all sixteen ids listed
    // here; the divider is looked up without a type check.
    target.lightSmall = Utils.findRequiredViewAsType(source, R.id.light_small, "field 'lightSmall'", ImageView.class);
    target.lightProgress = Utils.findRequiredViewAsType(source, R.id.light_progress, "field 'lightProgress'", RangeSeekBar.class);
    target.lightBig = Utils.findRequiredViewAsType(source, R.id.light_big, "field 'lightBig'", ImageView.class);
    target.followSys = Utils.findRequiredViewAsType(source, R.id.follow_sys, "field 'followSys'", TextView.class);
    target.sizeRe = Utils.findRequiredViewAsType(source, R.id.size_re, "field 'sizeRe'", ImageView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.sizeAdd = Utils.findRequiredViewAsType(source, R.id.size_add, "field 'sizeAdd'", ImageView.class);
    target.lineSpaceRe = Utils.findRequiredViewAsType(source, R.id.line_space_re, "field 'lineSpaceRe'", ImageView.class);
    target.lineSpace = Utils.findRequiredViewAsType(source, R.id.line_space, "field 'lineSpace'", TextView.class);
    target.lineSpaceAdd = Utils.findRequiredViewAsType(source, R.id.line_space_add, "field 'lineSpaceAdd'", ImageView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.title_font_size = Utils.findRequiredViewAsType(source, R.id.title_font_size, "field 'title_font_size'", TextView.class);
    target.title_line_space = Utils.findRequiredViewAsType(source, R.id.title_line_space, "field 'title_line_space'", TextView.class);
    target.title_bg_color = Utils.findRequiredViewAsType(source, R.id.title_bg_color, "field 'title_bg_color'", TextView.class);
    target.title_font_style = Utils.findRequiredViewAsType(source, R.id.title_font_style, "field 'title_font_style'", TextView.class);
    target.title_page_turn = Utils.findRequiredViewAsType(source, R.id.title_page_turn, "field 'title_page_turn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadSettingPop.ReadSettingPopViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the holder outlive its layout without keeping those views
    // alive.
    target.lightSmall = null;
    target.lightProgress = null;
    target.lightBig = null;
    target.followSys = null;
    target.sizeRe = null;
    target.size = null;
    target.sizeAdd = null;
    target.lineSpaceRe = null;
    target.lineSpace = null;
    target.lineSpaceAdd = null;
    target.divider = null;
    target.title_font_size = null;
    target.title_line_space = null;
    target.title_bg_color = null;
    target.title_font_style = null;
    target.title_page_turn = null;
  }
}

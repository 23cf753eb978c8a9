/*
 * Connects GenderActivity's navigation bar and two selection views to the layout. It also routes
 * clicks on the men and women rows to onViewClicked. The constructor searches the given root, or
 * the decor view by default, and writes the views into the activity's fields. unbind clears those
 * fields, then removes both row listeners and drops the stored row views. It can be called only
 * once.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;

public class GenderActivity_ViewBinding implements Unbinder {
  private GenderActivity target;

  /**
   * The two row views are kept here only so unbind can remove their click listeners; the activity
   * has no fields for them.
   */
  private View viewMen;

  private View viewWomen;

  @UiThread
  public GenderActivity_ViewBinding(GenderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenderActivity_ViewBinding(final GenderActivity target, View source) {
    this.target = target;

    View view;
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.menSel = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.men_sel, "field 'menSel'", TextView.class);
    target.womenSel = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.women_sel, "field 'womenSel'", TextView.class);
    // Both rows share one handler, which tells them apart by the clicked view's id. Debouncing
    // drops rapid repeat taps on either row.
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.gender_men_ll, "method 'onViewClicked'");
    viewMen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.gender_women_ll, "method 'onViewClicked'");
    viewWomen = view;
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
    GenderActivity target = this.target;
    // Nulling target first makes a repeated unbind throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.menSel = null;
    target.womenSel = null;

    viewMen.setOnClickListener(null);
    viewMen = null;
    viewWomen.setOnClickListener(null);
    viewWomen = null;
  }
}

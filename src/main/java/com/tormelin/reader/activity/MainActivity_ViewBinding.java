/*
 * Connects MainActivity's annotated fields and click handler to views. The constructor looks up
 * the welfare image, pager and tab layout under the given root, fails if any is missing, and
 * routes debounced clicks to onClick. unbind clears those fields and the listener.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.reader.view.PagingViewPager;
import com.google.android.material.tabs.TabLayout;
import com.jr.changduxiaoshuo.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View newWelfareView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.new_welfare, "field 'newWelfare' and method 'onClick'");
    target.newWelfare = Utils.castView(view, R.id.new_welfare, "field 'newWelfare'", ImageView.class);
    newWelfareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'viewPager'", PagingViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.bottom_tab, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind a second time throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newWelfare = null;
    target.viewPager = null;
    target.tabLayout = null;

    newWelfareView.setOnClickListener(null);
    newWelfareView = null;
  }
}

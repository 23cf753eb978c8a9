/*
 * Connects FinderFragment's tab strip and pager fields to the views with matching ids in a root
 * view, and clears them again on unbind. The constructor fills both fields, and
 * Utils.findRequiredViewAsType throws if an id is missing or the view has the wrong type. unbind
 * can succeed only once: it nulls the target, so a second call throws IllegalStateException
 * instead of clearing fields again.
 */
package com.tormelin.reader.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jr.changduxiaoshuo.R;

public class FinderFragment_ViewBinding implements Unbinder {
  private FinderFragment target;

  @UiThread
  public FinderFragment_ViewBinding(FinderFragment target, View source) {
    this.target = target;

    target.storeTab = Utils.findRequiredViewAsType(source, R.id.store_tab, "field 'storeTab'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FinderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeTab = null;
    target.viewPager = null;
  }
}

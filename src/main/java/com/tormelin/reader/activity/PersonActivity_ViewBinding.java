/*
 * ButterKnife binding for PersonActivity. It finds each profile view by id and stores it in the
 * activity's fields. The nickname and gender rows also get debounced click listeners that forward
 * to onViewClicked. unbind nulls the fields and removes those listeners, and a second call throws.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;
import com.tormelin.common.view.NavigationBar;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class PersonActivity_ViewBinding implements Unbinder {
  private PersonActivity target;

  /**
   * These row views are kept so that unbind can remove their click listeners.
   */
  private View nikeNameRlView;

  private View genderRlView;

  @UiThread
  public PersonActivity_ViewBinding(PersonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonActivity_ViewBinding(final PersonActivity target, View source) {
    this.target = target;

    View view;
    target.navigationBar = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RoundedImageView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.nikeName = Utils.findRequiredViewAsType(source, R.id.nike_name, "field 'nikeName'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", TextView.class);
    // The lookup message names both the field and the click method, because this view serves both.
    view = Utils.findRequiredView(source, R.id.nike_name_rl, "field 'nikeNameRl' and method 'onViewClicked'");
    target.nikeNameRl = Utils.castView(view, R.id.nike_name_rl, "field 'nikeNameRl'", RelativeLayout.class);
    nikeNameRlView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens the editor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gender_rl, "field 'genderRl' and method 'onViewClicked'");
    target.genderRl = Utils.castView(view, R.id.gender_rl, "field 'genderRl'", RelativeLayout.class);
    genderRlView = view;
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
    PersonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.header = null;
    target.account = null;
    target.nikeName = null;
    target.gender = null;
    target.nikeNameRl = null;
    target.genderRl = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    nikeNameRlView.setOnClickListener(null);
    nikeNameRlView = null;
    genderRlView.setOnClickListener(null);
    genderRlView = null;
  }
}

/*
 * Looks up three required views in the source view and assigns them to the holder's title,
 * subTitle and isSign fields. unbind nulls those fields and the target reference.
 */
package com.tormelin.reader.sign;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WeekSignLastHolder_ViewBinding implements Unbinder {
  private WeekSignLastHolder target;

  @UiThread
  public WeekSignLastHolder_ViewBinding(WeekSignLastHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or the view has another type, so
    // construction fails instead of leaving a field null.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.sub_title, "field 'subTitle'", TextView.class);
    target.isSign = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.is_sign, "field 'isSign'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeekSignLastHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.isSign = null;
  }
}

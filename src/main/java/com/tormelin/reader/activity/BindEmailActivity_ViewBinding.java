/*
 * Looks up the five view fields of BindEmailActivity under the given root view and nulls them
 * again in unbind. The one-argument form uses the window's decor view as the root. Each lookup is
 * required: a missing id or a view of the wrong type fails with the field name in the message.
 * unbind clears the target first, so a second call throws IllegalStateException.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;

public class BindEmailActivity_ViewBinding implements Unbinder {
  private BindEmailActivity target;

  @UiThread
  public BindEmailActivity_ViewBinding(BindEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindEmailActivity_ViewBinding(BindEmailActivity target, View source) {
    this.target = target;

    // The navigation bar id comes from the com.fenberen.pay.base R class. The rest come from the app's
    // own R.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.email_edit, "field 'emailEdit'", EditText.class);
    target.changeTv = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.change_tv, "field 'changeTv'", TextView.class);
    target.emailBindTip = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.email_bind_tip, "field 'emailBindTip'", TextView.class);
    // btnShadow is only shown or hidden, so it is looked up as a plain View with no type check.
    target.btnShadow = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.btn_shadow, "field 'btnShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BindEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.emailEdit = null;
    target.changeTv = null;
    target.emailBindTip = null;
    target.btnShadow = null;
  }
}

/*
 * Connects ResetPasswordActivity's view fields to the views in its layout and routes clicks on the
 * confirm view to onViewClicked. The one-argument constructor searches the window's decor view.
 * unbind clears every field and the click listener, and it can succeed only once.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  private View confirmView;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    // The decor view is the root of the whole window, so any view in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.curAccount = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.cur_account, "field 'curAccount'", TextView.class);
    target.oldPwdEt = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.old_pwd_et, "field 'oldPwdEt'", EditText.class);
    target.oldPwdRl = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.old_pwd_rl, "field 'oldPwdRl'", RelativeLayout.class);
    target.newPwdEt = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.new_pwd_et, "field 'newPwdEt'", EditText.class);
    target.newPwdAgainEt = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.new_pwd_again_et, "field 'newPwdAgainEt'", EditText.class);
    // The confirm view is looked up once for both the field and the click handler, then kept in
    // confirmView so unbind can detach its listener.
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.confirm_tv, "field 'confirmTv' and method 'onViewClicked'");
    target.confirmTv = Utils.castView(view, com.jr.changduxiaoshuo.R.id.confirm_tv, "field 'confirmTv'", TextView.class);
    confirmView = view;
    // The debouncing listener ignores clicks that follow too quickly, which limits repeated
    // submissions from a fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.btnShadow = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.btn_shadow, "field 'btnShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.curAccount = null;
    target.oldPwdEt = null;
    target.oldPwdRl = null;
    target.newPwdEt = null;
    target.newPwdAgainEt = null;
    target.confirmTv = null;
    target.btnShadow = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

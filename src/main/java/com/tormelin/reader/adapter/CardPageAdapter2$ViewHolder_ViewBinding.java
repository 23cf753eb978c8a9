/*
 * Looks up the user head, text, button, corner image and root views of a
 * CardPageAdapter2.ViewHolder and stores them on the holder; unbind nulls all seven. Construction
 * must come first, and unbind succeeds only once.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

public class CardPageAdapter2$ViewHolder_ViewBinding implements Unbinder {
  private CardPageAdapter2.ViewHolder target;

  @UiThread
  public CardPageAdapter2$ViewHolder_ViewBinding(CardPageAdapter2.ViewHolder target,
      View source) {
    this.target = target;

    target.userInfoView = Utils.findRequiredViewAsType(source, R.id.user_info_view, "field 'userInfoView'", UserHeadView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subTitle, "field 'subTitle'", TextView.class);
    target.btnOpen = Utils.findRequiredViewAsType(source, R.id.btn_open, "field 'btnOpen'", TextView.class);
    // Each typed lookup throws, quoting its description, if the id is missing or the view has a
    // different class.
    target.expireText = Utils.findRequiredViewAsType(source, R.id.expireText, "field 'expireText'", TextView.class);
    target.conner = Utils.findRequiredViewAsType(source, R.id.conner, "field 'conner'", ImageView.class);
    // The content field is filled from the main_root id, and as a plain View it needs no type
    // check.
    target.content = Utils.findRequiredView(source, R.id.main_root, "field 'content'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CardPageAdapter2.ViewHolder target = this.target;
    // Once target is null, any further unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userInfoView = null;
    target.account = null;
    target.subTitle = null;
    target.btnOpen = null;
    target.expireText = null;
    target.conner = null;
    target.content = null;
  }
}

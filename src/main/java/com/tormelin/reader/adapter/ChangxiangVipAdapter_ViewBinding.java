/*
 * Fills the six annotated view fields of a ChangxiangVipAdapter from a source view and clears them
 * again. Each lookup is by resource id with a class check. unbind nulls every field and drops the
 * adapter reference, so it may be called only once, after construction.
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

public class ChangxiangVipAdapter_ViewBinding implements Unbinder {
    private ChangxiangVipAdapter target;

    @UiThread
    public ChangxiangVipAdapter_ViewBinding(ChangxiangVipAdapter target, View source) {
        this.target = target;
        // A missing id or a view of another class makes construction throw, naming the quoted
        // field.
        target.userInfoView = Utils.findRequiredViewAsType(source, R.id.user_info_view, "field 'userInfoView'", UserHeadView.class);
        target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.subTitle, "field 'subTitle'", TextView.class);
        target.btnOpen = Utils.findRequiredViewAsType(source, R.id.btn_open, "field 'btnOpen'", TextView.class);
        target.expireText = Utils.findRequiredViewAsType(source, R.id.expireText, "field 'expireText'", TextView.class);
        // conner must be an ImageView in the source layout or construction fails.
        target.conner = Utils.findRequiredViewAsType(source, R.id.conner, "field 'conner'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChangxiangVipAdapter target = this.target;
        // A second unbind throws rather than clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userInfoView = null;
        target.account = null;
        target.subTitle = null;
        target.btnOpen = null;
        target.expireText = null;
        target.conner = null;
    }
}

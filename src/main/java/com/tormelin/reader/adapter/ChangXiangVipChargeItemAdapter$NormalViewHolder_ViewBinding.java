/*
 * Fills the view fields of a NormalViewHolder from its inflated row and clears them again. The
 * constructor looks up eight child views by resource id and stores each into the holder. Seven of
 * them are also type-checked. unbind nulls the same eight fields and drops the holder reference.
 * So the constructor must run before unbind, and unbind may run only once.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangXiangVipChargeItemAdapter$NormalViewHolder_ViewBinding implements Unbinder {
    private ChangXiangVipChargeItemAdapter.NormalViewHolder target;

    @UiThread
    public ChangXiangVipChargeItemAdapter$NormalViewHolder_ViewBinding(ChangXiangVipChargeItemAdapter.NormalViewHolder target,
                                                                       View source) {
        // Kept so unbind can reach the holder; setting it to null later also marks these bindings
        // as cleared.
        this.target = target;
        // findRequiredViewAsType fails with the quoted field name when the id is absent from the
        // row or the view has another class, so a layout missing any of these ids fails as soon as
        // the holder is built.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.sub_title, "field 'subTitle'", TextView.class);
        target.money = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.money, "field 'money'", TextView.class);
        // corner is fetched without a class check, matching its plain View field type.
        target.corner = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.corner, "field 'corner'");
        target.main = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.main, "field 'main'", ConstraintLayout.class);
        target.cornerImg = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.corner_img, "field 'cornerImg'", ImageView.class);
        target.cornerText = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.corner_text, "field 'cornerText'", TextView.class);
        target.originPrice = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.origin_price, "field 'originPrice'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangXiangVipChargeItemAdapter.NormalViewHolder target = this.target;
        // A second call to unbind throws here instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.subTitle = null;
        target.money = null;
        target.corner = null;
        target.main = null;
        target.cornerImg = null;
        target.cornerText = null;
        target.originPrice = null;
    }
}

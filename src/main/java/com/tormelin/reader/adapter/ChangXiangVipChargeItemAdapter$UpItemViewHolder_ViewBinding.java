/*
 * Fills the eight view fields of an UpItemViewHolder from its inflated row and clears them again.
 * The binding follows the same sequence as the normal-row binding: look up each view by id in the
 * constructor, then null every field in unbind. Unlike that binding, corner is checked as a
 * FrameLayout, and main is looked up without a type check.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class ChangXiangVipChargeItemAdapter$UpItemViewHolder_ViewBinding implements Unbinder {
    private ChangXiangVipChargeItemAdapter.UpItemViewHolder target;

    @UiThread
    public ChangXiangVipChargeItemAdapter$UpItemViewHolder_ViewBinding(ChangXiangVipChargeItemAdapter.UpItemViewHolder target, View source) {
        this.target = target;
        target.corner_text = Utils.findRequiredViewAsType(source, R.id.corner_text, "field 'corner_text'", TextView.class);
        target.corner_img = Utils.findRequiredViewAsType(source, R.id.corner_img, "field 'corner_img'", ImageView.class);
        // Requiring FrameLayout here means the upgrade layout's corner element must be that class,
        // or construction throws with the quoted field name.
        target.corner = Utils.findRequiredViewAsType(source, R.id.corner, "field 'corner'", FrameLayout.class);
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
        target.unit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'unit'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        target.origin_price = Utils.findRequiredViewAsType(source, R.id.origin_price, "field 'origin_price'", TextView.class);
        // main is looked up as a plain View, which matches the field type declared on the holder.
        target.main = Utils.findRequiredView(source, com.fenberen.pay.base.R.id.main, "field 'main'");
    }

    @CallSuper
    @Override
    public void unbind() {
        ChangXiangVipChargeItemAdapter.UpItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are nulled, so any later unbind call fails
        // the check above.
        this.target = null;

        target.corner_text = null;
        target.corner_img = null;
        target.corner = null;
        target.title = null;
        target.unit = null;
        target.price = null;
        target.origin_price = null;
        target.main = null;
    }
}

/*
 * Binds a coupon popup row holder. The constructor fetches five required views from the row by id
 * and stores them in the holder's fields. unbind nulls those fields and drops the holder, so it
 * can succeed only once.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class CouponPopListAdapter$CouponPopViewHolder_ViewBinding implements Unbinder {
  private CouponPopListAdapter.CouponPopViewHolder target;

  @UiThread
  public CouponPopListAdapter$CouponPopViewHolder_ViewBinding(
      CouponPopListAdapter.CouponPopViewHolder target, View source) {
    this.target = target;

    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
    target.priceFlag = Utils.findRequiredViewAsType(source, R.id.price_flag, "field 'priceFlag'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    // The time and title ids come from the library's R class, matching the holder's annotations. A
    // missing or mistyped view makes the lookup throw, naming the field.
    target.time = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'time'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponPopListAdapter.CouponPopViewHolder target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subTitle = null;
    target.priceFlag = null;
    target.amount = null;
    target.time = null;
    target.title = null;
  }
}

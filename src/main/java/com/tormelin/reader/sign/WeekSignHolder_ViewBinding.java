/*
 * Binder for WeekSignHolder in ButterKnife's pattern. The constructor looks up every annotated
 * view in the inflated card by id, casts it to the field's type and assigns it; unbind clears the
 * same fields. WeekSignHolder's constructor triggers this through ButterKnife.bind. After unbind,
 * the holder's null checks on isSign stop a pending or running stamp animation from touching
 * views.
 */
package com.tormelin.reader.sign;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WeekSignHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets it to null to mark the binding as cleared.
   */
  private WeekSignHolder target;

  /**
   * Must run on the UI thread, per the annotation.
   */
  @UiThread
  public WeekSignHolder_ViewBinding(WeekSignHolder target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has another type, and the quoted text
    // names the field in that error. title resolves through butterknife.R and the rest through the
    // app's R, matching the ids in the holder's @BindView annotations.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.type1 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_1, "field 'type1'", LinearLayout.class);
    target.type1Img = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_1_img, "field 'type1Img'", ImageView.class);
    target.type1Singed = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_1_signed, "field 'type1Singed'", TextView.class);
    target.type21Img = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_1_img, "field 'type21Img'", ImageView.class);
    target.type21Singed = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_1_singed, "field 'type21Singed'", TextView.class);
    target.type21Add = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_1_add, "field 'type21Add'", TextView.class);
    target.type21 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_1, "field 'type21'", LinearLayout.class);
    target.type22Img = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_2_img, "field 'type22Img'", ImageView.class);
    target.type22Singed = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_2_singed, "field 'type22Singed'", TextView.class);
    target.type22Add = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_2_add, "field 'type22Add'", TextView.class);
    target.type22 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_2, "field 'type22'", LinearLayout.class);
    target.type2 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2, "field 'type2'", LinearLayout.class);
    target.isSign = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.is_sign, "field 'isSign'", ImageView.class);
    target.type23Img = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_3_img, "field 'type23Img'", ImageView.class);
    target.type23Singed = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_3_singed, "field 'type23Singed'", TextView.class);
    target.type23Add = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_3_add, "field 'type23Add'", TextView.class);
    target.type23 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_2_3, "field 'type23'", LinearLayout.class);
    target.type3 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.type_3, "field 'type3'", LinearLayout.class);
    target.coinText = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.coin_text, "field 'coinText'", TextView.class);
    target.coinTip = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.coin_tip, "field 'coinTip'", TextView.class);
    target.giftText = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.gift_text, "field 'giftText'", TextView.class);
    target.giftTip = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.gift_tip, "field 'giftTip'", TextView.class);
    target.jifenText = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.jifen_text, "field 'jifenText'", TextView.class);
    target.jifenTip = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.jifen_tip, "field 'jifenTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeekSignHolder target = this.target;
    // A second call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call reaches the check above.
    this.target = null;

    // Releases every bound view; bindItem dereferences these fields, so it must not run on the
    // holder after this.
    target.title = null;
    target.type1 = null;
    target.type1Img = null;
    target.type1Singed = null;
    target.type21Img = null;
    target.type21Singed = null;
    target.type21Add = null;
    target.type21 = null;
    target.type22Img = null;
    target.type22Singed = null;
    target.type22Add = null;
    target.type22 = null;
    target.type2 = null;
    target.isSign = null;
    target.type23Img = null;
    target.type23Singed = null;
    target.type23Add = null;
    target.type23 = null;
    target.type3 = null;
    target.coinText = null;
    target.coinTip = null;
    target.giftText = null;
    target.giftTip = null;
    target.jifenText = null;
    target.jifenTip = null;
  }
}

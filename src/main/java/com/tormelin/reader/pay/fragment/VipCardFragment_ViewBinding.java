/*
 * Looks up every view field of VipCardFragment in a root view, casts each to its declared type,
 * and attaches click handlers that call onViewClicked. Those handlers go on tipViewGroup, kfPhone,
 * copyQqNum and kfEmail. unbind later nulls every field and removes those listeners, so the
 * fragment and its views can be released.
 */
package com.tormelin.reader.pay.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

public class VipCardFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind uses it to detect a second call.
   */
  private VipCardFragment target;

  /**
   * Kept separately so unbind can remove their click listeners after the fragment's fields are
   * cleared.
   */
  private View tipViewGroupView;
  private View kfPhoneView;
  private View copyQqNumView;
  private View kfEmailView;

  @UiThread
  public VipCardFragment_ViewBinding(final VipCardFragment target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", UserHeadView.class);
    // The id comes from butterknife.R, matching the @BindView on the fragment's title field.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.cardType = Utils.findRequiredViewAsType(source, R.id.card_type, "field 'cardType'", ImageView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
    target.vipType = Utils.findRequiredViewAsType(source, R.id.vip_type, "field 'vipType'", ImageView.class);
    View view;
    // Uses findRequiredView and then castView rather than a single typed lookup, because the
    // untyped view is also needed to attach the listener.
    view = Utils.findRequiredView(source, R.id.tip_view_group, "field 'tipViewGroup' and method 'onViewClicked'");
    target.tipViewGroup = Utils.castView(view, R.id.tip_view_group, "field 'tipViewGroup'", ConstraintLayout.class);
    tipViewGroupView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.signCardTitle = Utils.findRequiredViewAsType(source, R.id.sign_card_title, "field 'signCardTitle'", TextView.class);
    target.signCards = Utils.findRequiredViewAsType(source, R.id.sign_cards, "field 'signCards'", RecyclerView.class);
    target.signCardsDesc = Utils.findRequiredViewAsType(source, R.id.sign_cards_desc, "field 'signCardsDesc'", TextView.class);
    target.signCardPlusTitle = Utils.findRequiredViewAsType(source, R.id.sign_card_plus_title, "field 'signCardPlusTitle'", TextView.class);
    target.signCardsPlus = Utils.findRequiredViewAsType(source, R.id.sign_cards_plus, "field 'signCardsPlus'", RecyclerView.class);
    target.signCardsPlusDesc = Utils.findRequiredViewAsType(source, R.id.sign_cards_plus_desc, "field 'signCardsPlusDesc'", TextView.class);
    target.ruleList = Utils.findRequiredViewAsType(source, R.id.rule_list, "field 'ruleList'", ExpandableHeightListView.class);
    view = Utils.findRequiredView(source, R.id.kf_phone, "field 'kfPhone' and method 'onViewClicked'");
    target.kfPhone = Utils.castView(view, R.id.kf_phone, "field 'kfPhone'", TextView.class);
    kfPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.copy_qq_num, "field 'copyQqNum' and method 'onViewClicked'");
    target.copyQqNum = Utils.castView(view, R.id.copy_qq_num, "field 'copyQqNum'", TextView.class);
    copyQqNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.inlandKfGroup = Utils.findRequiredViewAsType(source, R.id.inland_kf_group, "field 'inlandKfGroup'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.kf_email, "field 'kfEmail' and method 'onViewClicked'");
    target.kfEmail = Utils.castView(view, R.id.kf_email, "field 'kfEmail'", TextView.class);
    kfEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.abroadKfGroup = Utils.findRequiredViewAsType(source, R.id.abroad_kf_group, "field 'abroadKfGroup'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipCardFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.title = null;
    target.cardType = null;
    target.subTitle = null;
    target.vipType = null;
    target.tipViewGroup = null;
    target.signCardTitle = null;
    target.signCards = null;
    target.signCardsDesc = null;
    target.signCardPlusTitle = null;
    target.signCardsPlus = null;
    target.signCardsPlusDesc = null;
    target.ruleList = null;
    target.kfPhone = null;
    target.copyQqNum = null;
    target.inlandKfGroup = null;
    target.kfEmail = null;
    target.abroadKfGroup = null;

    // The listeners hold the fragment through target, so they are cleared so that the views no
    // longer keep the fragment reachable.
    tipViewGroupView.setOnClickListener(null);
    tipViewGroupView = null;
    kfPhoneView.setOnClickListener(null);
    kfPhoneView = null;
    copyQqNumView.setOnClickListener(null);
    copyQqNumView = null;
    kfEmailView.setOnClickListener(null);
    kfEmailView = null;
  }
}

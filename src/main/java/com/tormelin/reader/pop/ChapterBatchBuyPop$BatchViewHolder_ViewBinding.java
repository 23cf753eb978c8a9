/*
 * Binds each annotated view field of ChapterBatchBuyPop.BatchViewHolder from a root view, and
 * clears those fields again in unbind(). The constructor looks up every view by resource id
 * through Butter Knife's Utils helpers. These helpers throw when a view is missing or has the
 * wrong type, and name the field in the message. unbind() may run once per instance: it clears the
 * target reference first, so a second call throws IllegalStateException.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.view.ExpandableHeightGridView;

public class ChapterBatchBuyPop$BatchViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind(); null afterwards marks the binding as released.
   */
  private ChapterBatchBuyPop.BatchViewHolder target;

  @UiThread
  public ChapterBatchBuyPop$BatchViewHolder_ViewBinding(ChapterBatchBuyPop.BatchViewHolder target,
      View source) {
    this.target = target;

    // The string argument describes the field in the failure message thrown when source has no
    // view with this id.
    target.close = Utils.findRequiredView(source, R.id.close, "field 'close'");
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.startChapter = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.start_chapter, "field 'startChapter'", TextView.class);
    target.needCoin = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.need_coin, "field 'needCoin'", TextView.class);
    target.originCoin = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.origin_coin, "field 'originCoin'", TextView.class);
    target.lessThenCoin = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.less_then_coin, "field 'lessThenCoin'", TextView.class);
    target.currentCoin = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.current_coin, "field 'currentCoin'", TextView.class);
    target.currentGiftMoney = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.current_gift_money, "field 'currentGiftMoney'", TextView.class);
    target.currentGiftMoneySplit = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.current_gift_money_split, "field 'currentGiftMoneySplit'");
    target.buy = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.buy, "field 'buy'", TextView.class);
    target.needCoinTip = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.need_coin_tip, "field 'needCoinTip'", TextView.class);
    // The view at this id must be an ExpandableHeightGridView, or the typed lookup fails instead
    // of returning a mis-typed view.
    target.gridView = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.batch_item_list, "field 'gridView'", ExpandableHeightGridView.class);
    target.showLoadingView = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.show_loading, "field 'showLoadingView'");
    target.showPriceView = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.show_price, "field 'showPriceView'");
    target.autoBuyNewChapter = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.auto_buy_new_chapter, "field 'autoBuyNewChapter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterBatchBuyPop.BatchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields makes a repeated unbind fail at the check
    // above rather than touch the holder again.
    this.target = null;

    target.close = null;
    target.title = null;
    target.startChapter = null;
    target.needCoin = null;
    target.originCoin = null;
    target.lessThenCoin = null;
    target.currentCoin = null;
    target.currentGiftMoney = null;
    target.currentGiftMoneySplit = null;
    target.buy = null;
    target.needCoinTip = null;
    target.gridView = null;
    target.showLoadingView = null;
    target.showPriceView = null;
    target.autoBuyNewChapter = null;
  }
}

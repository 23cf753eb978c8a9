/*
 * Bottom popup for buying chapters in batches. It shows a grid of purchase options from a
 * Response_40079, the price of the selected option, the balances and an auto-buy toggle, and it
 * reports user actions through BuyActionListener. setBatchData stores the data and binds it. Grid
 * taps, the stepper and typed values change which MulityCore2Info is selected, or its value. They
 * then either rebind through selectItem or ask the listener for a new count with onCountChanged,
 * while a loading view replaces the price. updateSelectedItem swaps a returned Response_40080
 * entry into the list and rebinds. The buy button calls onBuy or onRecharge depending on the
 * selected option's needMoney.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.batchchapter.MulityCore2Info;
import com.tormelin.beandata.batchchapter.Response_40079;
import com.tormelin.beandata.batchchapter.Response_40080;
import com.tormelin.bookread.setting.read.BaseSettingViewHolder;
import com.tormelin.common.ViewTagStyler;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.batch.BatchChapterAdapter;

import java.util.ArrayList;

public class ChapterBatchBuyPop extends BottomPopup {
    /**
     * Receives count, buy, recharge and auto-buy events; every call site checks it for null, so
     * the popup still works without one.
     */
    private BuyActionListener listener;

    public ChapterBatchBuyPop(Context context) {
        super(context);
        initListeners();
    }

    public void setListener(BuyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Data set by setBatchData; while it is null, selecting, stepping, typing and buying all do
     * nothing.
     */
    private Response_40079 batchData;

    /**
     * setAdapterListener only takes effect if the holder's adapter already exists, which it does
     * once bind has run.
     */
    private void initListeners() {
        ((BatchViewHolder) getViewHolder())
                .setOnItemClickListener((parent, view, position, id) -> {
                    // A tap on a grid cell makes that position the only selected entry and rebinds
                    // the price panel.
                    selectItem(position);
                });
        ((BatchViewHolder) getViewHolder())
                .setAdapterListener(new BatchChapterAdapter.BatchChapterCallback() {
                    @Override
                    public void onSelect() {
                        // The adapter's select callback selects the last type-1 entry in the list.
                        selectDefaultItem();
                    }

                    @Override
                    public void onStep(boolean isAdd) {
                        // The step proceeds only when AppMetaUtils.matchesMask returns true for
                        // these two constants.
                        if (!AppMetaUtils.matchesMask(0x03E9, 0x03e8)) {
                            return;
                        }
                        // selectDefaultItem selects the last type-1 entry, while getSelectedInfo
                        // returns the first one; with a single type-1 entry both are the same
                        // item.
                        selectDefaultItem();
                        MulityCore2Info selectInfo = getSelectedInfo();
                        // count stays -1 when there is no type-1 entry or its value is not an int,
                        // and the check below then drops the step.
                        int count = -1;
                        if (selectInfo != null) {
                            try {
                                count = Integer.parseInt(selectInfo.value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (count < 0) return;
                        boolean result = true;
                        // Steps move by 10 chapters and are clamped. Adding from 95 with
                        // canBuyChapter 100 gives 100; subtracting from 5 gives 1, never 0.
                        if (isAdd) {
                            count = count + 10;
                            if (count >= batchData.canBuyChapter) count = batchData.canBuyChapter;
                        } else {
                            count = count - 10;
                            if (count <= 0) count = 1;
                        }
                        // On the subtract path count is at least 1; on the add path it is
                        // non-positive only if canBuyChapter is.
                        result = count > 0;
                        if (result && selectInfo != null) {
                            // The new count is written into the entry itself. The price shown
                            // stays old until bindData runs again, for example from
                            // updateSelectedItem, and its bindPriceInfo hides the loading view
                            // shown here.
                            selectInfo.value = String.valueOf(count);
                            if (listener != null && selectInfo != null) {
                                listener.onCountChanged(Integer.valueOf(selectInfo.value));
                                ((BatchViewHolder) getViewHolder()).showLoading(true);
                            }
                        }
                    }

                    @Override
                    public void onValueChanged(String value) {
                        // Typed values are debounced. Each change for the selected type-1 entry
                        // cancels the pending runnable and posts a new one on the buy view 1000 ms
                        // later, so only the last value typed within a second reaches
                        // onCountChanged.
                        if (batchData != null && batchData.pandaMulityCore2InfoList != null) {
                            for (int i = 0; i < batchData.pandaMulityCore2InfoList.size(); i++) {
                                MulityCore2Info item = batchData.pandaMulityCore2InfoList.get(i);
                                if (item.type == 1 && item.isselected && !item.value.equalsIgnoreCase(value)) {
                                    // An empty value is stored in the entry as "0". The posted
                                    // runnable still parses the empty string, and the resulting
                                    // exception is caught and printed, so no count request goes
                                    // out.
                                    if (TextUtils.isEmpty(value)) {
                                        item.value = "0";
                                    }
                                    if (delayedSelect != null)
                                        ((BatchViewHolder) getViewHolder()).buy.removeCallbacks(delayedSelect);
                                    delayedSelect = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                try {
                                                    listener.onCountChanged(Integer.valueOf(value));
                                                    ((BatchViewHolder) getViewHolder()).showLoading(true);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    };
                                    ((BatchViewHolder) getViewHolder()).buy.postDelayed(delayedSelect, 1000);
                                    // Only the first matching entry is handled.
                                    break;
                                }
                            }
                        }
                    }
                });
        ((BatchViewHolder) getViewHolder())
                .buy.setOnClickListener(v -> {
            // The click goes through only if AppMetaUtils.matchesMask accepts the clicked view's
            // id with this constant.
            if (!AppMetaUtils.matchesMask(v.getId(), 0x03E8)) {
                return;
            }
            if (batchData != null && batchData.pandaMulityCore2InfoList != null) {
                for (MulityCore2Info info : batchData.pandaMulityCore2InfoList) {
                    if (info.isselected) {
                        // The selected entry's value string is the chapter count passed to onBuy.
                        Integer needCoin = Integer.valueOf(info.value);
                        if (needCoin != 0) {
                            // bindPriceInfo labels the button using the same needMoney threshold,
                            // so the action matches the label: 0 or more buys, below 0 asks for a
                            // recharge.
                            if (info.needMoney >= 0) {// 余额足够
                                if (listener != null) {
                                    listener.onBuy(needCoin);
                                }
                            } else {
                                if (listener != null) listener.onRecharge();
                            }
                        } else {
                            ToastUtils.showShortText(context.getString(R.string.batch_zore_chapter_tip));
                        }
                        // Only the first selected entry is considered.
                        break;
                    }
                }
            }
        });
        ((BatchViewHolder) getViewHolder())
                .close.setOnClickListener(v -> {
            dismiss();
        });
        ((BatchViewHolder) getViewHolder()).autoBuyNewChapter.setOnClickListener(v -> {
            // The toggle state lives in the view's selected flag, and the listener gets 1 when it
            // is on and 0 when it is off; bindData resets the flag from status when status is 0 or
            // 1.
            v.setSelected(!v.isSelected());
            if (listener != null) {
                listener.onAutoBuyChanged(v.isSelected() ? 1 : 0);
            }
        });
    }

    /**
     * Returns the first type-1 entry, whether selected or not, or null when there is no data or no
     * such entry.
     */
    private MulityCore2Info getSelectedInfo() {
        if (batchData != null && batchData.pandaMulityCore2InfoList != null) {
            for (int i = 0; i < batchData.pandaMulityCore2InfoList.size(); i++) {
                MulityCore2Info item = batchData.pandaMulityCore2InfoList.get(i);
                if (item.type == 1) {
                    return item;
                }
            }
        }
        return null;
    }

    private void selectDefaultItem() {
        if (batchData != null && batchData.pandaMulityCore2InfoList != null) {
            // Scanning from the end picks the last type-1 entry; nothing changes if none exists.
            for (int i = batchData.pandaMulityCore2InfoList.size() - 1; i >= 0; i--) {
                MulityCore2Info item = batchData.pandaMulityCore2InfoList.get(i);
                if (item.type == 1) {
                    selectItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Leaves exactly the entry at position selected, or no entry if position is out of range. It
     * then refreshes the adapter and rebinds, so the price panel follows the new selection.
     */
    private synchronized void selectItem(int position) {
        if (batchData != null && batchData.pandaMulityCore2InfoList != null) {
            for (int i = batchData.pandaMulityCore2InfoList.size() - 1; i >= 0; i--) {
                MulityCore2Info item = batchData.pandaMulityCore2InfoList.get(i);
                item.isselected = position == i;
            }
            ((BatchViewHolder) getViewHolder()).adapter.notifyDataSetChanged();
            ((BatchViewHolder) getViewHolder()).bindData(batchData);
        }
    }

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        // A subclass may override createBatchViewHolder to supply its own BatchViewHolder subtype.
        return createBatchViewHolder();
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.pop_chapter_batch_buy, null);
    }

    /**
     * Keeps the object passed in, so later selection, step and value changes mutate the caller's
     * Response_40079.
     */
    public void setBatchData(Response_40079 batchData) {
        this.batchData = batchData;
        ((BatchViewHolder) getViewHolder()).bindData(batchData);
    }

    protected BatchViewHolder createBatchViewHolder() {
        return new BatchViewHolder();
    }

    /**
     * Merges a returned entry into the list. The entry is forced to be the selected type-1 item
     * and replaces the last type-1 entry; every non-type-1 entry loses its selection. With no
     * type-1 entry, index stays 0 and the first entry is replaced.
     */
    public void updateSelectedItem(Response_40080 order) {
        if (batchData != null && batchData.pandaMulityCore2InfoList != null) {
            order.pandaMulityCore2InfoList.isselected = true;
            order.pandaMulityCore2InfoList.type = 1;
            int index = 0;
            for (int i = 0; i < batchData.pandaMulityCore2InfoList.size(); i++) {
                MulityCore2Info item = batchData.pandaMulityCore2InfoList.get(i);
                if (item.type == 1) {
                    index = i;
                } else {
                    item.isselected = false;
                }
            }
            // Removing and then inserting at the same index keeps the entry's place in the grid.
            batchData.pandaMulityCore2InfoList.remove(index);
            batchData.pandaMulityCore2InfoList.add(index, order.pandaMulityCore2InfoList);
            // Rebinding shows the new price and, through bindPriceInfo, hides the loading view
            // started by onStep or a typed value.
            setBatchData(batchData);
        }
    }

    /**
     * Pending debounce runnable posted on the buy view, kept so the next typed value can cancel
     * it.
     */
    Runnable delayedSelect = null;

    /**
     * View holder whose fields ChapterBatchBuyPop$BatchViewHolder_ViewBinding assigns by id, plus
     * the grid adapter created in bind.
     */
    public static class BatchViewHolder extends BaseSettingViewHolder {
        @BindView(R.id.close)
        View close;

        @BindView(butterknife.R.id.title)
        TextView title;
        @BindView(com.jr.changduxiaoshuo.R.id.start_chapter)
        TextView startChapter;

        @BindView(com.jr.changduxiaoshuo.R.id.need_coin)
        TextView needCoin;
        @BindView(com.jr.changduxiaoshuo.R.id.origin_coin)
        TextView originCoin;

        @BindView(com.jr.changduxiaoshuo.R.id.less_then_coin)
        TextView lessThenCoin;

        @BindView(com.jr.changduxiaoshuo.R.id.current_coin)
        TextView currentCoin;
        @BindView(com.jr.changduxiaoshuo.R.id.current_gift_money)
        TextView currentGiftMoney;
        @BindView(com.jr.changduxiaoshuo.R.id.current_gift_money_split)
        View currentGiftMoneySplit;

        @BindView(com.jr.changduxiaoshuo.R.id.buy)
        TextView buy;
        @BindView(com.jr.changduxiaoshuo.R.id.need_coin_tip)
        TextView needCoinTip;
        @BindView(com.jr.changduxiaoshuo.R.id.batch_item_list)
        ExpandableHeightGridView gridView;

        @BindView(com.jr.changduxiaoshuo.R.id.show_loading)
        View showLoadingView;
        @BindView(com.jr.changduxiaoshuo.R.id.show_price)
        View showPriceView;
        @BindView(com.jr.changduxiaoshuo.R.id.auto_buy_new_chapter)
        View autoBuyNewChapter;

        /**
         * Null until bind runs; setAdapterListener skips a null adapter, but bindData dereferences
         * it.
         */
        BatchChapterAdapter adapter;

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            if (gridView != null) gridView.setOnItemClickListener(listener);
        }

        public void setAdapterListener(BatchChapterAdapter.BatchChapterCallback callback) {
            if (adapter != null) adapter.setListener(callback);
        }

        @Override
        public void bind(View rootView) {
            // super.bind runs first because the steps below use the bound view fields.
            super.bind(rootView);
            // The grid is laid out fully expanded in two columns with a transparent selector, and
            // the loading view starts hidden.
            gridView.setExpanded(true);
            gridView.setTouchable(true);
            gridView.setNumColumns(2);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            originCoin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置原价中间带横线
            adapter = new BatchChapterAdapter(rootView.getContext());
            gridView.setAdapter(adapter);
            showLoadingView.setVisibility(View.GONE);

            // The close icon is tinted with a theme color when ViewTagStyler.canApplyTheme allows
            // it, and otherwise with a fixed color.
            Drawable drawable = DrawableUtils.tintedResourceDrawable(rootView.getContext(),
                    ViewTagStyler.canApplyTheme(close)?ResourceUtils.getColor(R.color.uniform_text_1):Color.parseColor("#909090"),
                    com.jr.changduxiaoshuo.R.drawable.batch_exit_icon);

            ViewCompat.setBackground(close, drawable);
        }

        /**
         * Needs bind to have run and a non-null batchData. Price fields change only when some
         * entry is selected; balances, the start chapter and the gift-money rows are refreshed on
         * every call.
         */
        public void bindData(Response_40079 batchData) {
            adapter.setItems(batchData.pandaMulityCore2InfoList);
            MulityCore2Info selectedInfo = findSelectedInfo(batchData.pandaMulityCore2InfoList);
            if (selectedInfo != null) {
                bindPriceInfo(selectedInfo, batchData);
            }
            // A boolean resource flag decides whether a space separates each amount from its
            // currency word.
            if (ResourceUtils.getBoolean2(R.bool.is_ereader_spain_product)) {
                currentCoin.setText(batchData.yBCount + " " + ResourceUtils.getString(R.string.money));
                currentGiftMoney.setText(batchData.giftMoney + " " + ResourceUtils.getString(R.string.gift_money));
            } else {
                currentCoin.setText(String.valueOf(batchData.yBCount) + ResourceUtils.getString(R.string.money));
                currentGiftMoney.setText(String.valueOf(batchData.giftMoney) + ResourceUtils.getString(R.string.gift_money));
            }

            // Gift money and its separator are visible only when isGifBuy is set.
            currentGiftMoney.setVisibility(batchData.isGifBuy ? View.VISIBLE : View.GONE);
            currentGiftMoneySplit.setVisibility(batchData.isGifBuy ? View.VISIBLE : View.GONE);

            startChapter.setText(ResourceUtils.getFormattedString(R.string.start_chapter, batchData.beginChapter));
            if (batchData.status == 2) { // 不支持自动追订
                autoBuyNewChapter.setVisibility(View.GONE);
            } else {
                // Status 1 shows the toggle on and status 0 shows it off; any value other than 0,
                // 1 or 2 leaves its visibility and state unchanged.
                if (batchData.status == 1) {
                    autoBuyNewChapter.setVisibility(View.VISIBLE);
                    autoBuyNewChapter.setSelected(true);
                }
                if (batchData.status == 0) {
                    autoBuyNewChapter.setVisibility(View.VISIBLE);
                    autoBuyNewChapter.setSelected(false);
                }
            }

        }

        /**
         * Fills the price panel for one entry. The saving is origin_Coin minus coin, so 120 and
         * 100 give 20.
         */
        private void bindPriceInfo(MulityCore2Info info, Response_40079 batchData) {
            if (ResourceUtils.getBoolean2(R.bool.is_ereader_spain_product)) {
                needCoin.setText(info.coin + " " + ResourceUtils.getString(R.string.money));
                originCoin.setText(info.origin_Coin + " " + ResourceUtils.getString(R.string.money));
            } else {
                needCoin.setText(String.valueOf(info.coin) + ResourceUtils.getString(R.string.money));
                originCoin.setText(String.valueOf(info.origin_Coin) + ResourceUtils.getString(R.string.money));
            }
            lessThenCoin.setText(ResourceUtils.getFormattedString(R.string.less_then, (info.origin_Coin - info.coin)));

            // A needMoney of 0 or more shows the enough-balance tip and the buy label. A negative
            // value shows the shortfall as a positive number, so -30 gives 30, with the recharge
            // label.
            if (info.needMoney >= 0) {
                needCoinTip.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.chapter_buy_enough, info.needMoney)));
                buy.setText(ResourceUtils.getString(R.string.chapter_batch_buy_title));
            } else {
                needCoinTip.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.chapter_buy_not_enough, Math.abs(info.needMoney))));
                buy.setText(ResourceUtils.getString(R.string.chapter_batch_recharge_buy));
            }

            // Replaces the tip with its plain text, which drops the spans from Html.fromHtml, and
            // restyles its numbers at 1.1x in a theme or fixed color.
            needCoinTip.setText(SpanTextUtils.styleNumbers(needCoinTip.getContext(), needCoinTip.getText().toString(), 1.1f,
                    ViewTagStyler.canApplyTheme(needCoinTip)?ResourceUtils.getColor(R.color.main_color):Color.parseColor("#d22a2a")));

            // When the price equals the original price, both the struck-through original and the
            // saving line are hidden.
            if (info.coin == info.origin_Coin) {
                originCoin.setVisibility(View.GONE);
                lessThenCoin.setVisibility(View.GONE);
            } else {
                originCoin.setVisibility(View.VISIBLE);
                lessThenCoin.setVisibility(View.VISIBLE);
            }

            // A completed price bind always ends the loading state.
            showLoading(false);
        }

        /**
         * Returns the first selected entry, or null for a null or empty list or when no entry is
         * selected.
         */
        public MulityCore2Info findSelectedInfo(ArrayList<MulityCore2Info> infos) {
            if (infos == null || infos.isEmpty()) return null;
            for (MulityCore2Info info : infos) {
                if (info.isselected) return info;
            }
            return null;
        }

        /**
         * The loading view and the price panel are never visible together.
         */
        public void showLoading(boolean isLoading) {
            if (isLoading) {
                showLoadingView.setVisibility(View.VISIBLE);
                showPriceView.setVisibility(View.GONE);
            } else {
                showLoadingView.setVisibility(View.GONE);
                showPriceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks fired by the popup's views. onRecharge comes from buy when needMoney is negative,
     * and onAutoBuyChanged receives 1 or 0 from the toggle.
     */
    public interface BuyActionListener {

        void onRecharge();

        /**
         * 批量购买切换章节
         */
        void onCountChanged(int chapterSize);

        /**
         * 购买批量章节
         */
        void onBuy(int count);

        void onAutoBuyChanged(int status);

    }
}

/*
 * Lists credit-shop items that can be exchanged for points. The adapter owns its own item list:
 * setItems replaces it, appendItems extends it, and both refresh the whole list. Each created row
 * shares one click listener. At bind time the holder stores the row's position and item in keyed
 * tags, and the listener reads them back for the exchange listener.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.credit.ItemSelectListener;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class JiFenShopAdapter extends RecyclerView.Adapter<JiFenShopAdapter.ItemHolder> {

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    /**
     * The given list is copied into the adapter's own list, not kept, so later changes to it have
     * no effect here.
     */
    public void setItems(List<JiFenShopItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<JiFenShopItem> items) {
        // New items go after the current ones, but the whole list is still refreshed, not only the
        // added range.
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    public void setExchangeListener(ItemSelectListener listener){
        this.exchangeListener = listener;
    }
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
            this.coverView = view.findViewById(R.id.img);
            // Only the top two corners are rounded, by 5dp each.
            this.coverView.setCornerRadius(DisplayUtils.dpToPxAlt(5f), DisplayUtils.dpToPxAlt(5f), 0, 0);

            this.titleView = view.findViewById(butterknife.R.id.title);
            this.needTypeView = view.findViewById(R.id.need_type);
            this.needCountView = view.findViewById(R.id.need_count);
            this.exchangeCountView = view.findViewById(R.id.exchange_count);

            this.cornerView = view.findViewById(R.id.corner);
            this.discountView = view.findViewById(R.id.discount);
            this.moneyFlagView = view.findViewById(R.id.money_flag);
        }

        public void bind(JiFenShopItem data) {
            // A square placeholder is shown while the cover loads.
            this.imageLoader.pullForImageView(data.imgUrl, R.drawable.zero_screen_square, coverView);
            this.titleView.setText(data.name);
            this.needTypeView.setText(ResourceUtils.getString(com.fenberen.pay.base.R.string.credit));
            this.exchangeCountView.setText(ResourceUtils.getString(com.fenberen.pay.base.R.string.title_exchanged_count) + data.volume);
            // The corner badge and money flag are hidden for every item.
            this.cornerView.setVisibility(View.GONE);
            this.moneyFlagView.setVisibility(View.GONE);
            // The needed-count view and the discount view both show the same points cost.
            this.needCountView.setText(String.valueOf(data.needJiFen));
            this.discountView.setText(String.valueOf(data.needJiFen));

            // The value of getAdapterPosition() at bind time is stored under positionTagKey and handed to the
            // listener as the position. It changes only when the row is bound again.
            itemView.setTag(positionTagKey, Integer.valueOf(getAdapterPosition()));
            // The item is tagged alongside the position, so the click listener needs no lookup
            // into the adapter's list.
            itemView.setTag(itemDataTagKey, data);
        }

        /**
         * Each holder keeps its own reference to the shared image loader.
         */
        private ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();

        private RoundedImageView coverView;
        private TextView titleView;
        private TextView needTypeView;
        private TextView needCountView;
        private TextView exchangeCountView;

        private View cornerView;
        private TextView discountView;
        private TextView moneyFlagView;
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.exchange_item_layout, null);
        // This listener is attached once when the row is created and works from tags, so a
        // recycled row reports whatever was bound to it last.
        view.setOnClickListener(itemClickListener);
        return new ItemHolder(view);
    }

    public void bindItem(ItemHolder holder, int i) {
        holder.bind(this.items.get(i));
    }

    @Override
    public int getItemCount() {
        // The list is created with the field and replaced only by its own contents, so in practice
        // the count is its size.
        return items == null ? 0 : items.size();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (exchangeListener != null) {
                // Clicks do nothing beyond tracking until setExchangeListener has been called.
                exchangeListener.onItemSelected((Integer) v.getTag(positionTagKey),(JiFenShopItem) v.getTag(itemDataTagKey));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * These two keys come from string hash codes and are shared by every instance of the adapter.
     */
    private static int positionTagKey = "position".hashCode();
    private static int itemDataTagKey = "item_data_key".hashCode();
    private ItemSelectListener exchangeListener;
    private List<JiFenShopItem> items = new ArrayList<>();

}

/*
 * List adapter for a lottery grid that highlights only the last item. Each LotteryHolder keeps a
 * reference to its adapter and, on bind, marks its image selected when its data is the adapter's
 * final item.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.beandata.credit.Response_40048_Items;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.jr.changduxiaoshuo.R;

public class LotteryGridAdapter extends ViewHolderListAdapter {
    public LotteryGridAdapter(Context ctx) {
        super(ctx);
    }

    public boolean isLastItem(Object item) {
        // Compares by reference. The count check keeps an empty adapter from calling getItem(-1).
        return getCount() > 0 && getItem(getCount() - 1) == item;
    }

    protected LotteryHolder createHolder(ViewGroup parent, int viewType) {
        // The holder is given this adapter so that onBindData can call isLastItem.
        LotteryHolder holder = new LotteryHolder(inflate(R.layout.grid_item_lottery), this);
        return holder;
    }

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class LotteryHolder extends ItemHolder<Response_40048_Items> {
        private final LotteryGridAdapter adapter;
        public ImageView image;

        public LotteryHolder(View itemView, LotteryGridAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            image = itemView.findViewById(R.id.item);
        }

        @Override
        protected void onBindData(Response_40048_Items data) {
            boolean selected = adapter.isLastItem(data);
            // Selected state is set on every bind, which clears it on reused views that earlier
            // held the last item.
            image.setSelected(selected);
            ImageLoaderHolder.getImageLoader().pullForImageView(data.imgSrc, image);
        }
    }

}

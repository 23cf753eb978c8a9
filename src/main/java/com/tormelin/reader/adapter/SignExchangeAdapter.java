/*
 * Builds pages of a points-exchange carousel, each page a row of three fixed slots. createPageView
 * creates an ExchangeRowHolder and stores it as the page tag. bindPageView fills the slots in
 * order from the list and hides the unused ones. Filled slots carry their item as a tag and route
 * taps through onClick to the binder.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SignExchangeAdapter extends PageAdapter<JiFenShopItem> implements View.OnClickListener {
    @Override
    protected View createPageView(Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.page_item_sign_exchange, null);
        view.setTag(new ExchangeRowHolder(view));
        return view;
    }

    @Override
    protected void bindPageView(View pageView, List<JiFenShopItem> list, int position) {
        ExchangeRowHolder rowHolder = (ExchangeRowHolder) pageView.getTag();

        // The slot count comes from the holder array (three), so the list may be shorter or
        // longer. For example, two items fill slots 0 and 1 and leave slot 2 empty, and items past
        // the third are not shown.
        int maxCount = rowHolder.itemHolders.length;
        int dataCount = list.size();

        for (int i = 0; i < maxCount; i++) {
            JiFenShopItem item = null;
            if (i < dataCount) {
                item = list.get(i);
            }

            rowHolder.itemHolders[i].bind(item);
            // Empty slots get no listener or tag, since they are invisible anyway.
            if (null != item) {
                rowHolder.itemHolders[i].root.setOnClickListener(this);
                rowHolder.itemHolders[i].root.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, item);
            }

        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (null != binder) {
            // Reads back the item that bindPageView stored on the tapped slot.
            binder.onItemClick(v, (JiFenShopItem) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Maps the page's item_0 to item_2 views to holders by slot index.
     */
    class ExchangeRowHolder {
        public ExchangeItemHolder[] itemHolders;

        public ExchangeRowHolder(View pageView) {
            itemHolders = new ExchangeItemHolder[3];
            itemHolders[0] = new ExchangeItemHolder(pageView.findViewById(R.id.item_0));
            itemHolders[1] = new ExchangeItemHolder(pageView.findViewById(R.id.item_1));
            itemHolders[2] = new ExchangeItemHolder(pageView.findViewById(R.id.item_2));
        }
    }

    public class ExchangeItemHolder {
        private View root;
        public RoundedImageView icon;
        public TextView title;
        public TextView desc;

        public ExchangeItemHolder(View item) {
            icon = item.findViewById(R.id.imageView);
            // The icon is drawn as a circle with a 0.5dp border.
            icon.setOval(true);
            icon.setBorderWidth(DisplayUtils.dpToPxAlt(0.5f));
            icon.setBorderColor(ColorStateList.valueOf(Color.parseColor("#dcdcdc")));
            title = item.findViewById(butterknife.R.id.text);
            desc = item.findViewById(R.id.desc);
            root = item;
        }

        public void bind(JiFenShopItem data) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so filled slots stay in
            // place.
            root.setVisibility(null == data ? View.INVISIBLE : View.VISIBLE);
            if (null == data) {
                return;
            }
            title.setText(data.name);
            // The plural string is used only when needJiFen exceeds 1, so 0 and 1 use the singular
            // one; the count is then formatted into the chosen string.
            desc.setText(String.format(ResourceUtils.getString(data.needJiFen > 1 ? com.fenberen.pay.base.R.string.n_points : com.fenberen.pay.base.R.string.n_point), data.needJiFen));
            ImageLoaderHolder.getImageLoader().pullForImageView(data.imgUrl, icon);
        }
    }
}

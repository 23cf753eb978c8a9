/*
 * Grid adapter for welfare items. Each cell inflates grid_item_welfare_item and shows a title and
 * a round cover image loaded from the item's URL.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.newwelfare.WelfareInfoList;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

/**
 * 福利项列表
 */
public class WelfareItemAdapter extends ViewHolderListAdapter {

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createWelfareItemHolder(parent, viewType);
    }

    public WelfareItemAdapter(Context context) {
        super(context);
    }

    protected WelfareItemViewHolder createWelfareItemHolder(ViewGroup parent, int viewType) {
        return new WelfareItemViewHolder(inflate(R.layout.grid_item_welfare_item));
    }

    public static class WelfareItemViewHolder extends ItemHolder<WelfareInfoList> {
        private View rootView;

        public RoundedImageView coverImage;

        public TextView titleText;


        public WelfareItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.image);
            // Making the cover oval once here turns every cell's image round, whatever picture is
            // loaded into it.
            coverImage.setOval(true);
            titleText = itemView.findViewById(R.id.text);
            this.rootView = itemView;
        }

        @Override
        public void onBindData(WelfareInfoList data) {
            // A null item hides the cell as INVISIBLE, so it keeps its grid slot. Returning early
            // leaves the previous title and image in place.
            rootView.setVisibility(data == null ?  View.INVISIBLE : View.VISIBLE);
            if(data == null){
                return;
            }

            titleText.setText(data.title);
            // Unlike DailyItemAdapter, this load passes default_mall_topic_cover to the loader
            // along with the URL.
            ImageLoaderHolder.getImageLoader().pullForImageView(data.imgUrl, R.drawable
                    .default_mall_topic_cover, coverImage);
        }
    }


}

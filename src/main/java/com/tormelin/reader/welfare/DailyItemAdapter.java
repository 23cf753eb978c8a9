/*
 * Supplies the grid cells that show a day's welfare rewards. createViewHolder hands off to
 * createDailyItemHolder, which inflates one cell layout and wraps it in a DailyItemViewHolder.
 * onBindData then fills a cell from one WelfareInfoList by setting its title and loading its cover
 * image from the URL.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.beandata.newwelfare.WelfareInfoList;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

/**
 * 每日任务中的福利列表
 */
public class DailyItemAdapter extends ViewHolderListAdapter {

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createDailyItemHolder(parent, viewType);
    }

    public DailyItemAdapter(Context context) {
        super(context);
    }

    /**
     * viewType is ignored, so every cell uses the same layout.
     */
    protected DailyItemViewHolder createDailyItemHolder(ViewGroup parent, int viewType) {
        return new DailyItemViewHolder(inflate(R.layout.grid_item_welfare_daily_item));
    }

    public static class DailyItemViewHolder extends ItemHolder<WelfareInfoList> {
        private View rootView;

        public RoundedImageView coverImage;

        public TextView titleText;


        public DailyItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.image);
            titleText = itemView.findViewById(R.id.text);
            this.rootView = itemView;

            // The pale rounded background (#feefe4, 11dp corners) is set once when the holder is
            // built, because it never depends on the bound item.
            ViewCompat.setBackground(itemView, DrawableUtils.solidRadiusDrawable(itemView.getContext(), Color
                    .parseColor("#feefe4"), DisplayUtils.dpToPx(11f)));
        }

        @Override
        public void onBindData(WelfareInfoList data) {
            // A null item hides the cell with INVISIBLE rather than GONE, so it keeps its grid
            // slot and the grid does not shift. The early return leaves the previous title and
            // image on the hidden cell.
            rootView.setVisibility(data == null ?  View.INVISIBLE : View.VISIBLE);
            if(data == null){
                return;
            }

            titleText.setText(data.title);
            ImageLoaderHolder.getImageLoader().pullForImageView(data.imgUrl, coverImage);
        }
    }


}

/*
 * Recycler adapter that shows bookshelf entries, each holder inflating book_shelf_item_layout.
 * Each holder sizes its cover for a three-column grid and shows a new-chapter badge, a corner flag
 * chosen by book type, the cover image, the name and the read count. A selection state comes from
 * the adapter's isSelected. Clicks on a holder's main group reach the listener set with
 * setOnItemClickListener2 through one shared wrapper, which also reports the click to Sensors
 * analytics. The bound wrapper rides along as a tag on the main group.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShelfChangeAdapter extends BaseRecyclerAdapter {
    /**
     * Indexed by book Type: types 2 and 3 get flag drawables, and the zero entries at 0 and 1 are
     * never read because of minFlagType.
     */
    private static int[] flagResIds = new int[]{0, 0, R.drawable.flag_today_free, R.drawable.flag_today_commend};
    private View.OnClickListener itemClickListener2;
    /**
     * Types at or below this value, or at or beyond the array length, show no corner flag.
     */
    private static int minFlagType = 1;
    /**
     * One wrapper serves every holder and reads itemClickListener2 on each click, so a listener
     * set after the holders exist still applies.
     */
    private View.OnClickListener itemClickWrapper = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemClickListener2 != null) {
                itemClickListener2.onClick(v);
            }
            // Tracking runs even when no listener has been set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public ShelfChangeAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener2(View.OnClickListener itemClickListener2) {
        this.itemClickListener2 = itemClickListener2;
    }

    @Override
    @NonNull
    public ShelfChangeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ShelfChangeViewHolder shelfChangeViewHolder = new ShelfChangeViewHolder(inflateView(R.layout.book_shelf_item_layout));
        shelfChangeViewHolder.setClickListener(itemClickWrapper);
        // The holder needs the adapter so that bind can ask isSelected.
        shelfChangeViewHolder.setAdapter(this);
        return shelfChangeViewHolder;
    }


    public static class ShelfChangeViewHolder extends BaseViewHolder<ShelfDataWrapper> {
        ShelfChangeAdapter adapter;

        public void setAdapter(ShelfChangeAdapter adapter) {
            this.adapter = adapter;
        }

        @BindView(R.id.cover)
        RoundedImageView cover;
        @BindView(R.id.left_corner)
        ImageView leftCorner;
        @BindView(R.id.update_count)
        TextView updateCount;
        @BindView(R.id.del_btn)
        TextView delBtn;
        @BindView(R.id.del_rl)
        RelativeLayout delRl;
        @BindView(com.tormelin.bookread.R.id.cover_cv)
        FrameLayout coverCv;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.read_num)
        TextView readNum;
        @BindView(R.id.main_group)
        ConstraintLayout mainGroup;

        public ShelfChangeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The delete button gets a selected-state drawable that switches between the normal
            // and selected choice images, driven by setSelected in bind.
            Drawable drawableUnchecked = ResourceUtils.getDrawable(R.drawable.shelf_choice_normal);
            Drawable drawableChecked = ResourceUtils.getDrawable(R.drawable.shelf_choice_sel);
            ViewUtils.setBackground(delBtn,DrawableUtils.createSelectedStateDrawable(drawableUnchecked, drawableChecked));
            delRl.setVisibility(View.VISIBLE);
            // The delete overlay is shown with a transparent background and does not take clicks
            // itself.
            delRl.setBackgroundColor(Color.parseColor("#00000000"));
            delRl.setClickable(false);
            View view = itemView.findViewById(com.tormelin.bookread.R.id.cover_cv);
            if (view != null) {
                // three covers per row, sized from the screen width
                int eightPadding = DisplayUtils.dpToPx(16.0f);
                // Four 16dp gaps are taken from the screen width and the rest is split three ways.
                // If dpToPx(16) gives 48 on a 1080px screen, the width is (1080 - 192) / 3 = 296,
                // and the height truncates 296 * 1.3344594 ≈ 394.99 to 394.
                int mLeftSafeOnePadding = (itemView.getContext().getResources().getDisplayMetrics().widthPixels - eightPadding * 4) / 3;
                view.getLayoutParams().height = (int) (mLeftSafeOnePadding * 1.3344594f);
                view.getLayoutParams().width = mLeftSafeOnePadding;
            }
        }

        public void setClickListener(View.OnClickListener onClickListener) {
            mainGroup.setOnClickListener(onClickListener);
        }

        @Override
        public void bind(ShelfDataWrapper shelfDataWrapper, int position) {
            // The wrapper is stored as a tag on mainGroup, the view the click listener receives,
            // under an id from another module's R class.
            mainGroup.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, shelfDataWrapper);
            BookShelfData bookShelfData = shelfDataWrapper.bookShelfData;
            // The badge appears only for a positive count and is hidden for zero or less.
            if (bookShelfData.NewChapterNum > 0) {
                updateCount.setVisibility(View.VISIBLE);
                updateCount.setText(String.valueOf(bookShelfData.NewChapterNum));
            } else {
                updateCount.setVisibility(View.GONE);
            }
            // The flag shows only when 1 < Type < 4: Type 2 uses flag_today_free, Type 3 uses
            // flag_today_commend, and Type 1 or 5 hides it.
            if (flagResIds.length > bookShelfData.Type && bookShelfData.Type > minFlagType) {
                leftCorner.setVisibility(View.VISIBLE);
                leftCorner.setImageResource(flagResIds[bookShelfData.Type]);
            } else {
                leftCorner.setVisibility(View.GONE);
            }
            if (bookShelfData.Type <= minFlagType || flagResIds.length <= bookShelfData.Type) {
                leftCorner.setVisibility(View.GONE);
            }
            // The default cover drawable is passed along with the cover address to the image
            // loader.
            ImageLoaderHolder.getImageLoader().pullForImageView(bookShelfData.Cover, R.drawable.default_book_cover, cover);
            bookName.setText(bookShelfData.Name);
            // The client-side read count wins when it is non-empty, otherwise the server text is
            // shown.
            readNum.setText(TextUtils.isEmpty(bookShelfData.readNumClient) ? bookShelfData.readNumText : bookShelfData.readNumClient);
            // This selection state switches the delete button between its two drawables.
            delBtn.setSelected(adapter.isSelected(shelfDataWrapper));

        }
    }
}

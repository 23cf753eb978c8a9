/*
 * Shows shelf books as pager pages, each with a toggle for update pushes. createPageView stores a
 * ViewHolder as the page's tag. bindPageView fills it from the first wrapper and wires one shared
 * click listener. That listener dispatches by view id to the UpdateListener: the toggle reports
 * onUpdateClick with the book from its plain tag, and the page root reports onItemClick with the
 * book from its keyed tag. Until setUpdateListener is called, clicks are only tracked.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BookUpdateAdapter  extends PageAdapter<ShelfDataWrapper> {

    /**
     * Null until set; clickListener checks it on every click, so it can be set or replaced at any
     * time.
     */
    private UpdateListener updateListener;

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface UpdateListener{
        void onUpdateClick(BookShelfData bookShelfData);
        void onItemClick(BookShelfData bookShelfData);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (updateListener != null){
                // The two id checks are separate ifs, and the instanceof checks skip views whose
                // tag was never set because their page had no book.
                if (v.getId() == R.id.change_update){
                    Object tag = v.getTag();
                    if(tag instanceof BookShelfData){
                        updateListener.onUpdateClick((BookShelfData) tag);
                    }
                }

                if (v.getId() == R.id.main_root){
                    // This keyed tag must match the key that bind uses on mainRoot, or item clicks
                    // are dropped.
                    Object tag =  v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                    if(tag instanceof BookShelfData){
                        updateListener.onItemClick((BookShelfData) tag);
                    }
                }

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    @Override
    protected View createPageView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_book_update, null);
        ViewHolder holder = new ViewHolder(view);
        // bindPageView casts the plain tag back to ViewHolder, so nothing else may use this tag.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindPageView(View view, List<ShelfDataWrapper> data, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(data,clickListener);
    }

    public static class ViewHolder {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.progress)
        TextView progress;
        @BindView(R.id.change_update)
        TextView changeUpdate;

        @BindView(R.id.main_root)
        View mainRoot;

        public ViewHolder(View item) {
            ButterKnife.bind(this, item);

            // Both fills use a 13dp corner radius and are combined into one state drawable for the
            // toggle, so its background follows setSelected.
            GradientDrawable normal = DrawableUtils
                    .solidDrawableWithRadius(item.getContext(), Color.parseColor("#e9e9eb"),DisplayUtils.dpToPxAlt(13.0F));
            GradientDrawable select = DrawableUtils
                    .solidDrawableWithRadius(item.getContext(),Color.parseColor("#fff2f2"),DisplayUtils.dpToPxAlt(13.0F));
            StateListDrawable listDrawable = (StateListDrawable) DrawableUtils.createSelectedStateDrawable(normal,select);
            ViewUtils.setBackgroundDrawable(changeUpdate,listDrawable);

            // State sets are matched in order, so the wildcard entry must stay last. Selected text
            // is #ff2122 and anything else is #666666.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            StateSet.WILD_CARD
                    },
                    new int[]{
                            Color.parseColor("#ff2122"),
                            Color.parseColor("#666666")
                    }
            );
            changeUpdate.setTextColor(colorStateList);
        }

        public void bind(List<ShelfDataWrapper> datas , View.OnClickListener clickListener) {
            // Only the first wrapper is shown. A null bookShelfData leaves the page with whatever
            // it showed before.
            ShelfDataWrapper wrapper = datas.get(0);
            BookShelfData bookShelfData = wrapper.bookShelfData;
            if (bookShelfData!=null){
                ImageLoaderHolder.getImageLoader().pullForImageView(
                        bookShelfData.Cover, R.drawable.default_book_cover, cover);
                bookName.setText(bookShelfData.Name);
                author.setText(bookShelfData.authorName);
                // Prefers readNumClient and falls back to readNumText when it is empty.
                progress.setText(TextUtils.isEmpty(bookShelfData.readNumClient)?bookShelfData.readNumText:bookShelfData.readNumClient);
                // isPush true shows the close label on an unselected toggle. isPush false shows
                // the open label on a selected, red-text toggle.
                String updateText = ResourceUtils.getString(bookShelfData.isPush?com.fenberen.pay.base.R.string.close:com.fenberen.pay.base.R.string.open);
                changeUpdate.setText(updateText);
                changeUpdate.setSelected(!bookShelfData.isPush);
                changeUpdate.setOnClickListener(clickListener);
                // The same book goes on the toggle's plain tag and the root's keyed tag, which is
                // where clickListener looks for it.
                changeUpdate.setTag(bookShelfData);
                mainRoot.setOnClickListener(clickListener);
                mainRoot.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data,bookShelfData);
            }

        }
    }

}

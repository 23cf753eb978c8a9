/*
 * Shows recommended books as pages in a pager, each with a cover, a name, an author, status texts
 * and a read button. createPageView inflates a page, keeps a RecommendHolder in its tag and
 * registers this adapter as the click listener. bindPageView fills the holder and stores the book
 * on the read button. onClick passes that book to the OnBookClickListener. When enableTransform is
 * set, transformPage shifts each page sideways, and bindPageView pads the right panel by the same
 * 40dp.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.readend.Response_40026_BookInfo;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BookPagerAdapter extends PageAdapter<Response_40026_BookInfo> implements View.OnClickListener, ViewPager.PageTransformer {

    @Override
    public void setBinder(PageBinder<Response_40026_BookInfo> binder) {
        super.setBinder(binder);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The page root and the read button both use this listener, but only a click on the read
        // button reaches the book callback. Every click is still tracked.
        if (v.getId() == R.id.read) {
            // The book is read from the keyed tag that RecommendHolder.bind sets, not from the
            // plain tag, which holds the holder.
            Response_40026_BookInfo data = (Response_40026_BookInfo) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
            if (this.itemClickListener != null) {
                this.itemClickListener.onBookClick(data);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@androidx.annotation.NonNull View page, float position) {
        if (this.enableTransform) {
            // The shift is proportional to position: at position 1 the page moves 40dp to the
            // left, and at -1 it moves 40dp to the right.
            page.setTranslationX((-position) * AppUtils.dipToPixelsInt(40.0f));
        }
    }

    @Override
    protected View createPageView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_end_book_recommend, null);
        RecommendHolder holder = new RecommendHolder(view);
        view.setOnClickListener(this);
        holder.readButton.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindPageView(View view, List<Response_40026_BookInfo> data, int viewType) {
        RecommendHolder holder = (RecommendHolder) view.getTag();
        holder.bind(data, viewType, this);
        // The right padding equals the 40dp used in transformPage, so the panel's content stays
        // clear of the overlap between pages. With transforms off there is no padding.
        holder.rightPanel.setPadding(0, 0, this.enableTransform ? AppUtils.dipToPixelsInt(40.0f) : 0, 0);
    }

    public void setItemClickListener(OnBookClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * This stays null until setItemClickListener is called, and onClick checks for that before
     * calling it.
     */
    private OnBookClickListener itemClickListener;

    /**
     * Receives the book behind a tapped read button.
     */
    public interface OnBookClickListener {
        void onBookClick(Response_40026_BookInfo data);
    }

    public static class RecommendHolder {

        public RecommendHolder(View view) {
            this.coverView = view.findViewById(R.id.img);
            this.nameView = view.findViewById(R.id.book_name);
            this.rightPanel = view.findViewById(com.fenberen.pay.base.R.id.right_panel);
            this.authorView = view.findViewById(R.id.author);
            this.stateView = view.findViewById(R.id.book_state);
            this.readStateView = view.findViewById(R.id.read_state);
            this.readButton = view.findViewById(R.id.read);
            int padding = AppUtils.dipToPixelsInt(15.0f);
            // The read button gets a thin stroked background with 15dp as its last size argument.
            Drawable drawable = DrawableUtils.strokedDrawable(view.getContext(), 0, Color.parseColor("#ffcfcf"), AppUtils.dipToPixelsInt(0.7f), padding);
            ViewUtils.setBackground(this.readButton, drawable);
        }

        public void bind(List<Response_40026_BookInfo> s, int viewType, View.OnClickListener listener) {
            // Only the first entry is bound, so the list must not be empty.
            Response_40026_BookInfo bookInfo = s.get(0);
            ImageLoaderHolder.getImageLoader().pullForImageView(bookInfo.imgUrl, this.coverView);
            this.nameView.setText(bookInfo.bookName);
            this.authorView.setText(bookInfo.authorName);
            this.stateView.setText(bookInfo.isFull);
            this.readStateView.setText(bookInfo.extMsg);
            // This keyed tag is the one onClick reads.
            this.readButton.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, bookInfo);
        }

        ImageView coverView;
        TextView nameView;
        View rightPanel;
        TextView authorView;
        TextView stateView;
        TextView readStateView;
        View readButton;
    }
}

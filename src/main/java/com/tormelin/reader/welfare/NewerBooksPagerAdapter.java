/*
 * Carousel of book covers with the base class's loop flag turned on. createPageView inflates each
 * page with a NewerBooksViewHolder in its tag, and bindPageView fills it. A tap on a cover passes
 * the book held in the cover's tag to the binder, if one is set, then reports the click to Sensors
 * analytics. As the page transformer, the adapter shrinks, fades and overlaps the side pages
 * around the centred one and stacks them by Z.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.newwelfare.BookInfo;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.reader.adapter.PageAdapter;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class NewerBooksPagerAdapter extends PageAdapter<BookInfo> implements View
        .OnClickListener, ViewPager.PageTransformer {

    public NewerBooksPagerAdapter() {
        loop = true;
    }

    @Override
    protected View createPageView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_newer_books, null);
        view.setTag(new NewerBooksViewHolder(view));
        return view;

    }

    @Override
    protected void bindPageView(View pageView, List<BookInfo> data, int position) {
        NewerBooksViewHolder holder = (NewerBooksViewHolder) pageView.getTag();
        holder.bind(data, position, this);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        BookInfo data = (BookInfo) v.getTag();
        if (binder != null) {
            binder.onItemClick(v, data);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {

        // The page tag must hold a NewerBooksViewHolder, as createPageView sets it.
        NewerBooksViewHolder holder = (NewerBooksViewHolder) page.getTag();

        View parent = (View) page.getParent();
        // The step unit is a third of the parent's width. It falls back to the screen width when
        // the parent is missing or has not been laid out yet; 1080px gives 360.
        int pageWidth = (parent != null && parent.getWidth() > 0 ? parent.getWidth() :
                page.getResources().getDisplayMetrics().widthPixels)*120/360;

        // Covers scale around their bottom edge. Horizontally the pivot is the middle for the
        // centred page, the right edge for pages on the left and the left edge for pages on the
        // right, so shrunken covers stay against the centre page.
        holder.coverImage.setPivotY(holder.coverImage.getHeight());

        float alpha = 1 - Math.abs(position) * 0.10f;
        page.setAlpha(Math.min(1, alpha));

        if (position == 0) {
            holder.coverImage.setPivotX(holder.coverImage.getWidth() / 2);
        } else if(position < 0){
            holder.coverImage.setPivotX(holder.coverImage.getWidth());
        } else {
            holder.coverImage.setPivotX(0);
        }

        float factor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2.25f : 1.9f;
        // At position 1 the cover is scaled to 0.85 and the page has alpha 0.9.
        float scale = Math.min(1f, 1 - Math.abs(position) * 0.15f);
        holder.coverImage.setScaleY(scale);
        holder.coverImage.setScaleX(scale);

        // With a 360px unit and factor 2.25, a page at position 1 moves 810px left toward the
        // centre.
        page.setTranslationX(-(pageWidth * (factor * position)));

        // Z falls with distance from the centre, so the centred page draws above its neighbours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            page.setTranslationZ(-Math.abs(position));
        }else{
            ViewCompat.setTranslationZ(page, 1000 + -100 * Math.abs(position));
        }

    }

    public static class NewerBooksViewHolder {

        ImageView coverImage;

        public NewerBooksViewHolder(View view) {
            this.coverImage = view.findViewById(R.id.book_img);
        }

        /**
         * Shows the page's first item (its one book; data holds this page's items only) and hands a tap on
         * its cover, tagged with the book, to the listener; an empty list throws.
         */
        public void bind(List<BookInfo> data, int position, View.OnClickListener listener) {

            BookInfo bookInfo = data.get(0);
            coverImage.setTag(bookInfo);
            coverImage.setOnClickListener(listener);
            ImageLoaderHolder.getImageLoader().pullForImageView(bookInfo.imgLocalSrc,
                    coverImage);

        }

    }


}

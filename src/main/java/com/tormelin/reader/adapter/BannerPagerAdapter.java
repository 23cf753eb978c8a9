/*
 * Shows book covers as a looping banner pager and animates each page as the pager scrolls.
 * createPageView inflates a page and stores a BookCoverHolder in its tag. bindPageView and
 * transformPage read that holder back, so a page must come from createPageView before it is bound
 * or transformed. Binding puts the book on the content view's tag, and onClick reads it back to
 * pass to the binder. transformPage scales, shifts, fades and layers each page from its position,
 * and changes the strength and direction of its side shadow.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.tormelin.ActivityFinder;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BannerPagerAdapter extends PageAdapter<BookData> implements View.OnClickListener, ViewPager.PageTransformer {

    public BannerPagerAdapter() {
        // Looping is switched on for every banner; the base class reads this flag.
        this.loop = true;
    }


    @Override
    protected View createPageView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.store_page_books_layout, null);
        // The holder travels on the page's tag so bindPageView and transformPage can reach its
        // views without looking them up again.
        BookCoverHolder holder = new BookCoverHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindPageView(View view, List<BookData> data, int viewType) {
        BookCoverHolder holder = (BookCoverHolder) view.getTag();
        holder.bind(data, viewType, this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The tag holds the BookData that BookCoverHolder.bind set on the content view, which is
        // the view this listener is attached to.
        BookData data = (BookData) v.getTag();
        if (this.binder != null) {
            this.binder.onItemClick(v, data);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@androidx.annotation.NonNull View page, float position) {
        BookCoverHolder holder = (BookCoverHolder) page.getTag();
        // The cast needs the GradientDrawable that the BookCoverHolder constructor set as the
        // shadow's background.
        GradientDrawable shadow = (GradientDrawable) holder.shadowView.getBackground();
        // Pages half a page or more from the centre get a fully opaque shadow. Nearer pages take
        // an alpha from the shadow view's scale: a scaleX of 0.9 gives (int)(255 × 0.1) = 25,
        // doubled to 50, and the result is kept between 50 and 255.
        if (position <= -0.5d || position >= 0.5d) {
            shadow.setAlpha(255);
        } else if (shadow instanceof GradientDrawable) {
            try {
                shadow.setAlpha(Math.max(50, Math.min(((int) (255.0f * (1.0f - holder.shadowView.getScaleX()))) * 2, 255)));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // The gradient points right-to-left for pages left of centre and left-to-right for pages
        // right of centre. A page at exactly 0 keeps its last orientation.
        if (position < 0.0f && (shadow instanceof GradientDrawable)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    shadow.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        try {
            if (position > 0.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                shadow.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The multiplier for the sideways shift is 2.2 on Lollipop and later and 1.8 on older
        // versions.
        float offset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2.2F : 1.8F;
        View parent = (View) page.getParent();
        // The pager's width is used once it has been measured. Before that, the activity's screen
        // width stands in.
        int parentWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : CommonUtils.getScreenSize(ActivityFinder.findActivity(page))[0];
        // The distance is one third of the width, for example 1080 × 120 / 360 = 360 px.
        int distance = parentWidth * 120 / 360;
        holder.contentView.setPivotY(holder.contentView.getHeight() / 2);
        // Scale drops by 0.2 per page of distance. At position 0.5 it is 0.9, and it never goes
        // above 1.
        float scale = Math.min(1.0F, 1.0F - Math.abs(position) * 0.2F);
        holder.contentView.setScaleY(scale);
        // Pages on the left shrink toward their right edge and pages on the right toward their
        // left edge, which keeps them tucked toward the centre page. The centre page scales about
        // its middle.
        holder.contentView.setPivotX(position == 0.0F ? holder.contentView.getWidth() / 2 : position < 0.0F ? holder.contentView.getWidth() : 0.0F);
        holder.contentView.setScaleX(scale);
        // At position 1 with a 360 px distance and a 2.2 multiplier, the page moves by -(360 ×
        // 2.2) = -792 px, pulling the side pages in under the centre one.
        page.setTranslationX(-(distance * (position * offset)));
        // Alpha falls by 0.1 per page of distance, so a page at ±1 is drawn at 0.9.
        page.setAlpha(Math.min(1.0F, 1.0F - Math.abs(position) * 0.1F));
        // Pages farther from the centre get a lower z, so the centre page draws on top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            page.setTranslationZ(-Math.abs(position));
        } else {
            androidx.core.view.ViewCompat.setTranslationZ(page, (Math.abs(position) * -100.0F) + 1000.0F);
        }
    }

    /**
     * Holds one banner page's cover, its clickable content view and the shadow view that
     * transformPage adjusts.
     */
    public static class BookCoverHolder {


        ImageView coverView;
        View contentView;
        View shadowView;

        public BookCoverHolder(View view) {
            this.coverView = view.findViewById(R.id.cover);
            this.contentView = view.findViewById(com.fenberen.pay.base.R.id.content);
            this.shadowView = view.findViewById(R.id.shadow);
            int bg1 = Color.parseColor("#cb000000");
            int bg2 = Color.parseColor("#00000000");
            // The shadow starts as a left-to-right fade from translucent black to transparent, and
            // transformPage later changes its alpha and orientation.
            GradientDrawable shadow = DrawableUtils.gradientDrawable(view.getContext(), new int[]{bg1, bg2}, GradientDrawable.Orientation.LEFT_RIGHT);
            ViewUtils.setBackground(this.shadowView, shadow);
        }

        public void bind(List<BookData> data, int viewType, View.OnClickListener listener) {
            // Only the first book in the list is shown, so the list must not be empty.
            BookData newBook = data.get(0);
            ImageLoaderHolder.getImageLoader().pullForImageView(newBook.Cover, this.coverView);
            this.contentView.setOnClickListener(listener);
            this.contentView.setTag(newBook);
        }
    }
}

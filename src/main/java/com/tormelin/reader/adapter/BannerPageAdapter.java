/*
 * Supplies banner pages for a pager and also animates them as its ViewPager.PageTransformer.
 * createPageView inflates each page and hangs a BannerCardHolder on it as the view tag, and
 * bindPageView later pulls that holder back to fill it. Each bound image gets this adapter as its
 * click listener and carries its Banner under a view tag, which onClick reads to pass the tap to
 * the binder. transformPage shrinks, fades and slides each page by its offset from the centre.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.credit.Banner;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BannerPageAdapter extends PageAdapter<Banner> implements View.OnClickListener, ViewPager.PageTransformer {
    @Override
    protected View createPageView(Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.page_item_banner, null);
        // bindPageView and transformPage both cast this tag back to BannerCardHolder, so the page
        // view must keep it.
        view.setTag(new BannerCardHolder(view));
        return view;
    }

    @Override
    protected void bindPageView(View pageView, List<Banner> list, int position) {
        BannerCardHolder holder = (BannerCardHolder) pageView.getTag();
        holder.bind(list, position, this);
    }

    public static class BannerCardHolder {
        public int position;
        RoundedImageView image;

        public BannerCardHolder(View pageView) {
            image = pageView.findViewById(com.fenberen.pay.base.R.id.image);
            Context context = image.getContext();
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            int offSet = DisplayUtils.dpToPxAlt(20);
            // The image spans the screen minus 20dp on each side. For example, if 20dp is 60px on
            // a 1080px screen, width is 960 and height is 960 * 260 / 966 = 258 after integer
            // division.
            int width = context.getResources().getDisplayMetrics().widthPixels - offSet * 2;
            int height = width * 260 / 966;
            lp.width = width;
            lp.height = height;
            image.setLayoutParams(lp);
            int radius = DisplayUtils.dpToPxAlt(6);
            image.setCornerRadius(radius);
        }

        public void bind(List<Banner> list, int position, View.OnClickListener clickListener) {
            this.position = position;
            Banner banner = list.get(0);
            ImageLoaderHolder.getImageLoader().pullForImageView(banner.imgUrl, image);
            image.setOnClickListener(clickListener);
            image.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, banner);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Banner banner = (Banner) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
        if (null != binder) {
            binder.onItemClick(v, banner);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@androidx.annotation.NonNull View page, float position) {
        BannerCardHolder holder = (BannerCardHolder) page.getTag();
        float absPosition = Math.abs(position);
        // position is the page's offset from the centre. At 1 the page is scaled to 0.85 height,
        // faded to 0.65 alpha and shifted left by 20dp * 5/3, which pulls side pages toward the
        // middle; Math.min caps scale and alpha at 1.0.
        page.setScaleY(Math.min(1.0f, 1.0f - Math.abs(position) * 0.15f));
        float offPx = DisplayUtils.dpToPxAlt(20) * 5f / 3;
        page.setTranslationX(-position * offPx);
        page.setAlpha(Math.min(1.0f, 1.0f - Math.abs(position) * 0.35f));
    }
}

/*
 * Shows a list of banner images. Each row inflates the sign banner layout, and its holder loads
 * the banner's image URL into a rounded image view through the shared image loader.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.beandata.credit.Banner;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class BannerAdapter extends ViewHolderListAdapter {

    public BannerAdapter(Context context) {
        super(context);
    }

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The layout is inflated with a null parent, so the root layout params from its XML are not
     * applied. This method is protected and returns BannerHolder, so a subclass can change how
     * holders are built by overriding it.
     */
    protected BannerHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sign_banner, null);
        return new BannerHolder(view);
    }

    public static class BannerHolder extends ItemHolder<Banner> {
        RoundedImageView imageView;

        public BannerHolder(View itemView) {
            super(itemView);
            // The image view id comes from the pay base resources, not from the app's own R class.
            imageView = itemView.findViewById(com.fenberen.pay.base.R.id.image);
        }

        @Override
        protected void onBindData(Banner banner) {
            ImageLoaderHolder.getImageLoader().pullForImageView(banner.imgUrl, imageView);
        }
    }

}

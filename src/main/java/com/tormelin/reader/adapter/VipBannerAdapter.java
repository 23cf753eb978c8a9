/*
 * List adapter for VIP category banners, whose holders inflate grid_item_banner_layout and bind a
 * VipCate. Binding puts the category's first image into the large book view and the second into
 * the small one. The title and subtitle are rendered as HTML.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.vip.VipCate;
import com.tormelin.beandata.vip.VipCateImg;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.jr.changduxiaoshuo.R;

import java.util.ArrayList;

public class VipBannerAdapter extends ViewHolderListAdapter {
    public VipBannerAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(inflate(R.layout.grid_item_banner_layout));
    }

    public static class ViewHolder extends ItemHolder<VipCate> {
        @BindView(R.id.bg)
        View bg;
        @BindView(R.id.book_small)
        ImageView bookSmall;
        @BindView(R.id.book_big)
        ImageView bookBig;
        @BindView(butterknife.R.id.title)
        TextView title;
        @BindView(R.id.sub_title)
        TextView subTitle;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        @Override
        protected void onBindData(VipCate vipCate) {
            ArrayList<VipCateImg> vipCateImgs = vipCate.cateImg;
            // With only one image, bookBig is loaded and bookSmall is left untouched. With none,
            // neither image view is touched.
            if (vipCateImgs.size() > 0) {
                ImageLoaderHolder.getImageLoader().pullForImageView(vipCateImgs.get(0).img, bookBig);
            }
            if (vipCateImgs.size() > 1) {
                ImageLoaderHolder.getImageLoader().pullForImageView(vipCateImgs.get(1).img, bookSmall);
            }
            // Html.fromHtml turns markup in the title and subtitle into styled text.
            title.setText(Html.fromHtml(vipCate.title));
            subTitle.setText(Html.fromHtml(vipCate.subTitle));
        }
    }
}

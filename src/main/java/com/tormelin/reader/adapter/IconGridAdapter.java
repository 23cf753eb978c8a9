/*
 * Shows a grid of icon-and-text cells. createViewHolder inflates each cell into an IconTextHolder,
 * and onBindData loads the icon URL and sets the HTML text.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.beandata.vip.IconTextItem;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.jr.changduxiaoshuo.R;

public class IconGridAdapter extends com.tormelin.commonlib.adapter.ViewHolderListAdapter<IconTextItem, IconGridAdapter.IconTextHolder> {

    public IconGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected IconTextHolder createViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type.
        View view = inflate(R.layout.grid_item_icon_text);
        return new IconTextHolder(view);
    }


    public static class IconTextHolder extends ItemHolder<IconTextItem> {
        public IconTextHolder(View view) {
            super(view);
            this.textView = view.findViewById(butterknife.R.id.text);
            this.iconView = view.findViewById(butterknife.R.id.icon);
        }

        @Override
        protected void onBindData(IconTextItem data) {
            ImageLoaderHolder.getImageLoader().pullForImageView(data.iconUrl, this.iconView);
            // The item text is parsed as HTML, so tags in it are rendered as styling and are not
            // shown literally.
            this.textView.setText(Html.fromHtml(data.text));
        }

        ImageView iconView;
        TextView textView;
    }
}

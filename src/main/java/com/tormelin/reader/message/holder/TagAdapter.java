/*
 * Adapter for the single-choice rating tags in the comment card; each row is a JSON object read
 * for Name, IconUrl and HoverIconUrl. At bind time each row asks the owning adapter whether its
 * object is selected. It then picks the matching icon and sets its selected state, which switches
 * the name colour.
 */
package com.tormelin.reader.message.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.jr.changduxiaoshuo.R;

import org.json.JSONObject;

public class TagAdapter extends ViewHolderListAdapter {

    public TagAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the concrete TagHolder type, and createViewHolder delegates here.
     */
    protected TagHolder createHolder(ViewGroup parent, int viewType) {
        return new TagHolder(inflate3(R.layout.item_message_reply_tag), this);
    }

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class TagHolder extends ItemHolder<JSONObject> {

        TextView nameView;
        ImageView iconView;

        /**
         * Kept to look up the selection state on every bind.
         */
        private ViewHolderListAdapter adapter;

        public TagHolder(View itemView, ViewHolderListAdapter adapter) {
            super(itemView);

            nameView = itemView.findViewById(butterknife.R.id.text);
            nameView.setTextColor(ColorUtils.createSelectedColorStateList(Color.parseColor("#666666"), ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color)));
            iconView = itemView.findViewById(butterknife.R.id.icon);

            this.adapter = adapter;
        }

        @Override
        protected void onBindData(JSONObject json) {
            // A selected row loads HoverIconUrl and a plain row loads IconUrl; optString gives ""
            // for a missing key. The selected flag also switches the name between #666666 and
            // main_color through the colour state list set in the constructor.
            boolean selected = adapter.isSelected(json);

            ImageLoaderHolder.getImageLoader().pullForImageView(json.optString(selected ? "HoverIconUrl" : "IconUrl"), iconView);
            nameView.setText(json.optString("Name"));
            nameView.setSelected(selected);
            itemView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, json);
        }
    }
}

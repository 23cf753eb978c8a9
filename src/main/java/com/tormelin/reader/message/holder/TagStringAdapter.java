/*
 * Adapter for the multi-choice string tags shown under the chosen rating tag. Each row is a plain
 * string. The holder asks the owning adapter whether that string is selected and sets the view's
 * selected state. That state switches both a text colour state list and a bordered background,
 * each built once per holder.
 */
package com.tormelin.reader.message.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.jr.changduxiaoshuo.R;

public class TagStringAdapter extends ViewHolderListAdapter {

    public TagStringAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the concrete holder type, and createViewHolder delegates here.
     */
    protected TagStringHolder createHolder(ViewGroup parent, int viewType) {
        return new TagStringHolder(inflate3(R.layout.item_message_reply_string_tag), this);
    }

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class TagStringHolder extends ItemHolder<String> {

        TextView tagView;

        private ViewHolderListAdapter adapter;

        public TagStringHolder(View itemView, ViewHolderListAdapter adapter) {
            super(itemView);

            tagView = itemView.findViewById(butterknife.R.id.text);
            // Unselected text is #999999 and selected text is #3399ff.
            tagView.setTextColor(
                    ColorUtils.createSelectedColorStateList(
                            Color.parseColor("#999999"),
                            Color.parseColor("#3399ff")));

            // The two transparent bordered shapes differ only in border colour: #3399ff when
            // selected and #e5e5e5 otherwise. createSelectedStateDrawable takes the unselected one
            // first.
            GradientDrawable selected = DrawableUtils.strokedDrawable(getContext(), Color.TRANSPARENT, Color.parseColor("#3399ff"), DisplayUtils.dpToPxAlt(1), DisplayUtils.dpToPxAlt(3));
            GradientDrawable unSelected = DrawableUtils.strokedDrawable(getContext(), Color.TRANSPARENT, Color.parseColor("#e5e5e5"), DisplayUtils.dpToPxAlt(1), DisplayUtils.dpToPxAlt(3));
            Drawable background = DrawableUtils.createSelectedStateDrawable(unSelected, selected);

            ViewCompat.setBackground(tagView, background);

            this.adapter = adapter;
        }

        @Override
        protected void onBindData(String str) {
            // Selection is looked up in the adapter, not kept on the row. A row reused for a
            // different string therefore shows that string's own state.
            boolean selected = adapter.isSelected(str);

            tagView.setText(str);
            tagView.setSelected(selected);
        }
    }
}

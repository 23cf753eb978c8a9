/*
 * Supplies the rows of the error-type list in the translation error report dialog. Each row is a
 * TextView label whose background switches between two flat colours, chosen by day or night mode,
 * as its selected state changes. The holder gets the adapter's selection for an item at bind time,
 * so a row looks selected exactly when the adapter counts that item as selected.
 */
package com.tormelin.bookread.text.note;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.read.Response_8100;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;

public class ErrorTypeAdapter extends BaseRecyclerAdapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holder creation is delegated so that the single view type always gets the same
        // error-type row layout.
        return createErrorTypeHolder(parent, viewType);
    }

    public ErrorTypeAdapter(Context context) {
        super(context);
    }

    @NonNull
    public ErrorTypeViewHolder createErrorTypeHolder(@NonNull ViewGroup parent, int viewType) {
        new TextView(parent.getContext());
        // The holder keeps a reference to this adapter, which bind uses to look up the selection.
        return new ErrorTypeViewHolder(this, inflate2(R.layout.list_item_translate_error));
    }

    public static class ErrorTypeViewHolder extends BaseViewHolder<Response_8100.ErrorType> {
        private TextView label;
        private BaseRecyclerAdapter adapter;

        /**
         * The theme is read once here, so holders built before a day/night switch keep their old
         * colours until the list creates new holders.
         */
        public ErrorTypeViewHolder(BaseRecyclerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            label = itemView.findViewById(R.id.text);
            Context context = itemView.getContext();
            boolean dayMode = ReadSettings.getInstance().isDayMode();
            Drawable state_selector1 = DrawableUtils.createSelectedStateDrawable(DrawableUtils.solidDrawableWithRadius(context, android.graphics.Color.WHITE, 0),
                    DrawableUtils.solidDrawableWithRadius(context, android.graphics.Color.parseColor("#eceef0"), 0));

            // At night both state colours are dark; in day mode the light pair built above is
            // used.
            ViewCompat.setBackground(label, !dayMode ? DrawableUtils.createSelectedStateDrawable(DrawableUtils.solidDrawableWithRadius(context, android.graphics.Color.parseColor("#1a1a1a"), 0),
                    DrawableUtils.solidDrawableWithRadius(context, android.graphics.Color.parseColor("#333333"), 0)) : state_selector1);
            label.setTextColor(Color.parseColor(dayMode ? "#333333" : "#999999"));
        }

        /**
         * The selected flag comes from the adapter rather than the item, so after the selection
         * changes the list must be rebound before the highlight moves.
         */
        @Override
        public void bind(Response_8100.ErrorType item, int position) {
            label.setText(item.errorTypeName);
            label.setSelected(adapter.isSelected(item));
        }
    }
}

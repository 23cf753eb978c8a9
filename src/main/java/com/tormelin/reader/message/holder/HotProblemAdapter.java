/*
 * Shows a list of HotProblemRepInfo items as rounded quick-tip chips, each with its name and a red
 * marker shown only when isRedNotice is set. Every item uses the same sms_quick_tip layout
 * whatever its view type. Each holder sets its background once when it is created, so binding only
 * sets the text and the marker's visibility.
 */
package com.tormelin.reader.message.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.message.HotProblemRepInfo;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.jr.changduxiaoshuo.R;

public class HotProblemAdapter extends BaseRecyclerAdapter<HotProblemRepInfo, HotProblemAdapter.HotProblemHolder> {

    @Override
    public HotProblemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createHolder, which ignores viewType.
        return createHolder(parent, viewType);
    }

    public HotProblemAdapter(Context context) {
        super(context);
    }

    public HotProblemHolder createHolder(ViewGroup parent, int viewTyp) {
        return new HotProblemHolder(inflateView(R.layout.sms_quick_tip));
    }

    public class HotProblemHolder extends BaseViewHolder<HotProblemRepInfo> {
        TextView textView;
        View container;
        View redView;

        public HotProblemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(butterknife.R.id.text);
            redView = itemView.findViewById(R.id.red);
            // Light pink fill with a 16dp corner radius, set once per holder rather than on each
            // bind.
            ViewCompat.setBackground(textView, DrawableUtils.solidDrawableWithRadius(itemView.getContext(), Color.parseColor("#fff4f4"), DisplayUtils.dpToPxAlt(16.0F)));
        }

        @Override
        public void bind(HotProblemRepInfo entity, int position) {
            textView.setText(entity.name);
            // Uses GONE rather than INVISIBLE, so a chip without the marker keeps no space for it.
            redView.setVisibility(entity.isRedNotice ? View.VISIBLE : View.GONE);
        }
    }
}

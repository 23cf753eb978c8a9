/*
 * Shows a small popup that lists rank types, marks the current one and reports a tapped entry to a
 * RankSelectListener. The constructor puts a RankAdapter into the recycler view with a vertical
 * layout and light grey dividers; setRankList fills it and selects one item. Each ListViewHolder
 * reads the adapter's selection to colour its title and show or hide its icon. Tapping an entry
 * does not dismiss the popup.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.MaxHeightRecyclerView;
import com.tormelin.commonlib.view.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class RankListChoisePop extends AbsPopupWindow {
    private RankSelectListener rankSelectListener;
    private RankAdapter rankAdapter;

    @Override
    protected ViewHolder createViewHolder() {
        return newViewHolder();
    }

    public void setOnRankSelectListener(RankSelectListener rankSelectListener) {
        this.rankSelectListener = rankSelectListener;
    }

    public RankListChoisePop(final Context context) {
        super(context);

        // The window has a fixed width of 180 dp.
        this.setWidth(DisplayUtils.dpToPx(180));

        rankAdapter = new RankAdapter(context);

        ((RankViewHolder) getViewHolder()).rankList.setAdapter(rankAdapter);
        ((RankViewHolder) getViewHolder()).rankList.setLayoutManager(new LinearLayoutManager(context){
            // Rows are inflated without a parent, so they carry no layout params and get these
            // defaults: full list width and wrapped height.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // A #eeeeee line is drawn between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
        ((RankViewHolder) getViewHolder()).rankList.addItemDecoration(dividerItemDecoration);

        rankAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tapped row's data is read from its style_click_wrap_data tag. Anything that
                // is not a RankData, including a missing tag, is ignored.
                if (v.getTag(R.id.style_click_wrap_data) instanceof RankData) {
                    if (rankSelectListener != null) {
                        rankSelectListener.onRankSelected((RankData)v.getTag(R.id.style_click_wrap_data));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.rank_choise_list_layout,null);
    }

    protected RankViewHolder newViewHolder() {
        return new RankViewHolder();
    }

    /**
     * replaceAll swaps in the new list. With a null selectedItem no selection call is made, so the
     * adapter keeps whatever selection it holds after replaceAll.
     */
    public void setRankList(List<RankData> rankList,RankData selectedItem) {
        rankAdapter.replaceAll(rankList);
        if (selectedItem != null) {
            rankAdapter.selectOnly(selectedItem);
        }
    }

    /**
     * Only view creation is overridden. Every row uses the same item layout and gets a reference
     * to this adapter for selection lookups.
     */
    public static class RankAdapter extends BaseRecyclerAdapter {

        public RankAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.jr.changduxiaoshuo.R.layout.rank_list_item_layout,null),this);
        }
    }

    public static class ListViewHolder extends BaseViewHolder<RankData> {
        @BindView(butterknife.R.id.title)
        TextView title;

        @BindView(butterknife.R.id.icon)
        ImageView icon;

        BaseRecyclerAdapter adapter;

        /**
         * title gets a colour list keyed on the selected state, built from #333333 and main_color;
         * bind switches between them through setSelected.
         */
        public ListViewHolder(View itemView,BaseRecyclerAdapter adapter) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapter = adapter;

            ColorStateList titleState = ColorUtils.createSelectedColorStateList(Color.parseColor("#333333"),
                    ResourceUtils.getColor(R.color.main_color));
            title.setTextColor(titleState);
        }


        @Override
        public void bind(RankData item, int position) {
            title.setText(item.rankText);
            // Selection is checked with contains on the adapter's selected items, so it depends on
            // RankData equality. A selected row gets a selected title and a visible icon; other
            // rows hide the icon with GONE.
            boolean selected = adapter.getSelectedItems().contains(item);
            title.setSelected(selected);
            int vis = selected ? View.VISIBLE:View.GONE;
            icon.setVisibility(vis);
        }
    }

    /**
     * Holder for the popup's content: it binds rankList and gives it a white background with 5 dp
     * rounded corners.
     */
    public static class RankViewHolder implements ViewHolder {
        @BindView(com.jr.changduxiaoshuo.R.id.rank_list)
        MaxHeightRecyclerView rankList;

        @Override
        public void bind(View contentView) {
            ButterKnife.bind(this, contentView);

            GradientDrawable gradientDrawable = DrawableUtils.solidDrawableWithRadius(contentView.getContext(),
                    Color.parseColor("#ffffff"), DisplayUtils.dpToPx(5));
            ViewUtils.setBackground(rankList, gradientDrawable);
        }
    }

    @Override
    public int getAnimationStyle() {
        // Window animations use the store_rank_list style.
        return com.jr.changduxiaoshuo.R.style.store_rank_list;
    }

    /**
     * Receives the RankData of the tapped row.
     */
    public interface RankSelectListener {
        void onRankSelected(RankData item);
    }
}

/*
 * Builds the pages of the daily-task pager. createPageView inflates a page and stores a
 * DayTaskViewHolder in its tag, and bindPageView reads that holder back to fill the page from its
 * data. The two listeners set on the adapter are handed to each holder when the page is created,
 * so they must be set before pages are built. The adapter also acts as the pager's transformer,
 * shrinking and fading side pages. As a click listener it passes a tapped view's tagged
 * DayTaskContentInfo to the binder, if one is set, and reports the click to Sensors analytics.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.newwelfare.DayTaskContentInfo;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.reader.adapter.PageAdapter;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/*
每日任务状态页面*/
public class DayTaskPagerAdapter extends PageAdapter<DayTaskContentInfo> implements View
        .OnClickListener, ViewPager.PageTransformer {

    /**
     * Read only when a page is created, so pages built before a later setActionListener call keep
     * the old listener.
     */
    private View.OnClickListener actionListener;

    /**
     * Same timing as actionListener; this one is attached to each page's state label.
     */
    private View.OnClickListener stateListener;

    @Override
    protected View createPageView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_newer_task, null);
        // The holder is kept in the page's tag so each bind reuses its looked-up views instead of
        // searching the layout again.
        view.setTag(new DayTaskViewHolder(view, actionListener, stateListener));
        return view;
    }

    @Override
    protected void bindPageView(View pageView, List<DayTaskContentInfo> data, int position) {
        DayTaskViewHolder holder = (DayTaskViewHolder) pageView.getTag();
        holder.bind(data, position, this);
    }

    public void setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setStateListener(View.OnClickListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The default tag is cast to DayTaskContentInfo, so any view wired to this listener must
        // carry that type, or null, there.
        DayTaskContentInfo data = (DayTaskContentInfo) v.getTag();
        if (binder != null) {
            binder.onItemClick(v, data);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * 移动动画
     */
    @Override
    public void transformPage(@NonNull View page, float position) {

        // Height shrinks by 15% per page of distance: the centred page (0) keeps 1 and a neighbour
        // at ±1 gets 0.85.
        try {
            float scale = 1 - Math.abs(position) * 0.15f;
            page.setScaleY(Math.min(1f, scale));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each side page is pulled toward the centre by 32dp × 5/3 (about 53dp) per page of
        // offset. Alpha falls 35% per page, so it is 0.65 at ±1.
        page.setTranslationX(-position * (DisplayUtils.dpToPx(32f) * 5f / 3f));
        float alpha = 1 - Math.abs(position) * 0.35f;
        page.setAlpha(Math.min(1, alpha));

    }

    /**
     * Holds one page's views; created once per page and filled through bind.
     */
    public static class DayTaskViewHolder {

        private View rootView;

        private final TextView stateText;

        private final TextView dayTitleText;

        private final TextView actionButton;

        private final TextView endTipText;

        private final View taskPanel;

        private ImageView showTypeImage ;

        private final TextView dayLabelText;

        private final TextView daySubTitleText;

        private final TextView dayTaskTitleText;

        private final ExpandableHeightGridView taskItemsGrid;

        private final View backgroundView;

        DailyItemAdapter itemAdapter;

        public DayTaskViewHolder(View itemView, View.OnClickListener actionListener, View
                .OnClickListener stateListener) {
            this.rootView = itemView;
            Context context = itemView.getContext();
            actionButton = itemView.findViewById(R.id.action);
            actionButton.setOnClickListener(actionListener);
            ViewCompat.setBackground(actionButton, DrawableUtils.strokedRadiusDrawable(context, 0,
                    Color.parseColor("#fc5c3a"),
                    DisplayUtils.dpToPx(1f),
                    DisplayUtils.dpToPx(11f)));

            backgroundView = itemView.findViewById(R.id.bg_day_task_item);
            ViewCompat.setBackground(backgroundView, DrawableUtils.solidRadiusDrawable(context, Color
                            .WHITE, DisplayUtils.dpToPx(13f)));

            stateText = itemView.findViewById(R.id.txt_task_state);
            // The state label's background switches on selection between two fills with 17dp
            // corners, pale #ffe9e0 and orange #fc5c3a. bind drives the switch through setSelected
            // when showType is 2.
            ViewCompat.setBackground(stateText, DrawableUtils.createSelectedStateDrawable(DrawableUtils
                            .solidRadiusDrawable
                                    (context, Color
                                                    .parseColor("#ffe9e0"),
                                            DisplayUtils.dpToPx(17f))
                    , DrawableUtils.solidRadiusDrawable(context, Color
                            .parseColor("#fc5c3a"), DisplayUtils.dpToPx(17f))));
            stateText.setOnClickListener(stateListener);
            dayTitleText = itemView.findViewById(R.id.day_title);

            endTipText = itemView.findViewById(R.id.end_tip);

            taskPanel = itemView.findViewById(R.id.panel_task);

            showTypeImage = itemView.findViewById(R.id.show_type_img);

            dayLabelText = itemView.findViewById(R.id.day_label);

            daySubTitleText = itemView.findViewById(R.id.day_sub_title);

            dayTaskTitleText = itemView.findViewById(R.id.day_task_title);

            taskItemsGrid = itemView.findViewById(R.id.day_task_items);
            taskItemsGrid.setExpanded(true);
            taskItemsGrid.setTouchable(true);
            itemAdapter = new DailyItemAdapter(itemView.getContext());
            taskItemsGrid.setAdapter(itemAdapter);
        }

        public void bind(List<DayTaskContentInfo> data, int position,
                         View.OnClickListener listener) {

            // Null or empty data returns before any view is touched, so the page keeps whatever it
            // showed last.
            if (data == null || data.size() == 0) {
                return;
            }
            // Only the first element is shown; any others are ignored.
            DayTaskContentInfo info = data.get(0);
            dayTitleText.setText(info.dayTitle);
            dayLabelText.setVisibility(TextUtils.isEmpty(info.dayLabel) ? View
                    .GONE : View.VISIBLE);
            dayLabelText.setText(info.dayLabel);
            daySubTitleText.setText(info.daySubTitle);
            dayTaskTitleText.setText(info.taskTitle);
            stateText.setText(info.btnName);
            // Both clickable views carry the day's info under the style_click_wrap_data key, so
            // the state and action listeners can read which day was tapped.
            stateText.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, info);

            actionButton.setText(info.taskToComplete);
            actionButton.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, info);
            actionButton.setVisibility(TextUtils.isEmpty(info.taskToComplete) ? View.GONE :
                    View.VISIBLE);
            // showType 2 dims the action button to 40% and makes it unclickable; the same value
            // marks the state label as selected below.
            actionButton.setAlpha(info.showType == 2 ? 0.4f : 1f);
            actionButton.setClickable(info.showType != 2);

            // welfareInfoList must be non-null here. The grid uses two columns when there is more
            // than one reward, so 3 rewards fill a row of 2 and a row of 1.
            itemAdapter.setItems(info.welfareInfoList);
            taskItemsGrid.setNumColumns(info.welfareInfoList.size() > 1 ? 2 :
                    1);
            endTipText.setText(info.endTip);

            stateText.setSelected(info.showType == 2);

            boolean isCompleteType = info.showType == 0;

            // showType 0 and 1 both count as enabled: they show the status image and end tip, and
            // hide the reward grid, task panel and subtitle. Every other value, 2 included, does
            // the reverse.
            boolean enabled = info.showType == 0 || info.showType == 1;
            showTypeImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
            endTipText.setVisibility(enabled ? View.VISIBLE : View.GONE);

            taskItemsGrid.setVisibility(enabled ? View.GONE : View.VISIBLE);
            taskPanel.setVisibility(enabled ? View.GONE : View.VISIBLE);
            daySubTitleText.setVisibility(enabled? View.GONE : View.VISIBLE);
            // 0 picks the completed image and 1 the uncompleted one. When the page is not enabled,
            // the image is hidden and its resource is left unchanged.
            if (enabled) {
                int res = isCompleteType ? R.drawable.img_daily_task_complted :
                        R.drawable.img_daily_task_uncompleted;
                showTypeImage.setImageResource(res);
            }
        }

    }
}

/*
 * Popup that shows a week of sign-in days in a grid, with a line counting the signed days. The
 * constructor sizes the window, sets up the grid, and turns a click on today's unsigned item into
 * WeekSignListener.onSignClick. setData loads the items. After the caller's sign-in succeeds,
 * onSignSuccess marks today as signed on those same adapter items and refreshes the count.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.commonlib.common.AnimStylePopupWindow;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.sign.WeekSignAdapter;
import com.tormelin.reader.view.widget.ListDivider.ListDividerBuilder;

import java.util.List;

public class WeekSignPop extends AnimStylePopupWindow {

    private WeekSignListener listener;
    private WeekSignAdapter adapter;

    private Response_6002 signData;
    @Override
    protected ViewHolder createViewHolder() {
        return createHolder();
    }

    public void setListener(WeekSignListener listener) {
        this.listener = listener;
    }

    public WeekSignPop(Context context) {
        super(context);
        // The width is 80% of the screen width, truncated to int. For example, 1080 px gives 864.
        float width = context.getResources().getDisplayMetrics().widthPixels * 0.8f;
        setWidth((int) width);
        adapter = new WeekSignAdapter();
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The last item spans all three columns. For example, seven items fill two rows of
                // three and then one full-width row.
                if (position == adapter.getItemCount() - 1)
                    return gridLayoutManager.getSpanCount();
                return 1;
            }
        });
        ((WeekSignHolder) getViewHolder()).weekItemList.setLayoutManager(gridLayoutManager);
        ((WeekSignHolder) getViewHolder()).weekItemList.setAdapter(adapter);
        ((WeekSignHolder) getViewHolder()).weekItemList.addItemDecoration(new ListDividerBuilder(context).setColor(R.color.transparent).setHorizontalSpace(DisplayUtils.dpToPx(5)).setVerticalSpace(DisplayUtils.dpToPx(8)).build());
        adapter.setOnClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Response_6002.SignItem) {
                    Response_6002.SignItem item = (Response_6002.SignItem) tag;
                    // Only today's item, and only while it is unsigned, reaches the listener.
                    // Other days and already signed items ignore clicks.
                    if (item.isToday && !item.hasSigned) {
                        if (listener != null)
                            listener.onSignClick();
                    }
                }
            }
        });
    }

    /**
     * response_6002 must not be null. Its items back the adapter, and the signed count is
     * refreshed right away.
     */
    public void setData(Response_6002 response_6002) {
        this.signData = response_6002;
        adapter.setItems(response_6002.items);
        updateSignDays();
    }
    
    private void updateSignDays() {
        if (adapter != null) {
            List<Response_6002.SignItem> items = adapter.getItems();
            if (items != null) {
                int count = 0;
                for (Response_6002.SignItem item : items) {
                    if (item.hasSigned) {
                        count += 1;
                    }
                }
                // The count fills the sign_days_title format, and the digits of the result are
                // colored.
                String text = ResourceUtils.getFormattedString(R.string.sign_days_title, count);
                ((WeekSignHolder) getViewHolder()).setSignDayText(SpanTextUtils.colorNumbers(getContentView().getContext(), text, Color.parseColor("#fdff7b")));
            }
        }
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.week_sign_pop_layout, null);
    }

    protected WeekSignHolder createHolder() {
        return new WeekSignHolder();
    }

    public static class WeekSignHolder implements ViewHolder {
        @BindView(com.jr.changduxiaoshuo.R.id.sign_day_tip)
        TextView signDayTip;
        @BindView(com.jr.changduxiaoshuo.R.id.week_item_list)
        RecyclerView weekItemList;


        @Override
        public void bind(View root) {
            // Fills both annotated fields from root; they stay null until this runs.
            ButterKnife.bind(this, root);
        }

        public void setSignDayText(CharSequence content) {
            signDayTip.setText(content);
        }
    }

    public void onSignSuccess(Response_6001 response6001) {
        if (adapter != null) {
            List<Response_6002.SignItem> items = adapter.getItems();
            // Items are changed in place from the adapter's own list, and the response's content
            // is not read. items must not be null here, because unlike updateSignDays this loop
            // has no null check.
            for (Response_6002.SignItem item : items) {
                if (item.isToday && !item.hasSigned) {
                    item.hasSigned = true;
                }
            }
            // The list is redrawn and the signed-day text is recounted, so both reflect the newly
            // signed day.
            adapter.notifyDataSetChanged();
            updateSignDays();
        }
    }

    public interface WeekSignListener {

        void onSignClick();

        void onMessage(String actionUrl);
    }
}

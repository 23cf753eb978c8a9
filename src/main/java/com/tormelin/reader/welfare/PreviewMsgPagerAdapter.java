/*
 * Pager of short trailer remarks, each page a single TextView filled from the first
 * TrailerRemarkInfo in its list. Pages are created with a holder in their tag and bound through
 * it. The adapter also serves as page transformer, turning the horizontal pager into vertical
 * movement. As a click listener, it passes the TrailerRemarkInfo stored under the
 * style_click_wrap_data tag to the binder, if set, and reports the click to Sensors analytics.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.newwelfare.TrailerRemarkInfo;
import com.tormelin.reader.adapter.PageAdapter;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class PreviewMsgPagerAdapter  extends PageAdapter<TrailerRemarkInfo> implements View
        .OnClickListener, ViewPager.PageTransformer {


    @Override
    protected View createPageView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_newer_preview_msg, null);
        view.setTag(new PreviewMsgViewHolder(view));
        return view;

    }

    @Override
    protected void bindPageView(View pageView, List<TrailerRemarkInfo> data, int position) {
        PreviewMsgViewHolder holder = (PreviewMsgViewHolder) pageView.getTag();
        holder.bind(data, position, this);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        TrailerRemarkInfo data = (TrailerRemarkInfo) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
        if (binder != null) {
            binder.onItemClick(v, data);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {

        // Shifting each page down by its height per position, and back by its width, cancels
        // ViewPager's sideways placement. Pages therefore stack vertically: the next page
        // (position 1) sits one full height below.
        page.setTranslationY(page.getHeight() * position);

        page.setTranslationX(-position * page.getWidth());

    }

    public static class PreviewMsgViewHolder {

        TextView remarkText;

        public PreviewMsgViewHolder(View view) {
            this.remarkText = view.findViewById(R.id.remark);
        }

        public void bind(List<TrailerRemarkInfo> data, int position, View.OnClickListener listener) {

            // Only the first element is read; an empty list throws.
            TrailerRemarkInfo remarkInfo = data.get(0);
            remarkText.setText(remarkInfo.trailerRemark);

        }

    }

}

/*
 * Renders points log entries in a ListView-style adapter. A row is inflated once, given a stroked
 * background and a holder stored in its tag, and then reused. Each bind fills in a title, a
 * slash-style date and a signed gain amount whose colour depends on its sign.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.credit.JiFenLogItem;
import com.tormelin.commonlib.common.DateFormatter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;

public class JiFenRemarkAdapter extends DataAdapter<JiFenLogItem> {

    public JiFenRemarkAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        JiFenRemarkHolder viewHolder = null;
        // Only fresh views are inflated and styled. A recycled view already carries its background
        // and holder, so it only goes through bind.
        if (v == null) {
            v = LayoutInflater.from(context).inflate( R.layout.jifen_remark_item_layout , null);
            View mainGroup = v.findViewById(R.id.main_group);
            // The background is built in code from two colour values and an 8dp measure converted
            // to pixels. This step is skipped when the layout has no main_group view.
            if (mainGroup != null) {
                ViewUtils.setBackground(mainGroup, DrawableUtils.strokedDrawable(context, Color.parseColor("#fcfcfc"), Color.parseColor("#eeeeee"), 1, DisplayUtils.dpToPx(8.0f)));
            }
            viewHolder = new JiFenRemarkHolder(v);
            v.setTag(viewHolder);
        } else {
            // This relies on every recycled view having been tagged with a JiFenRemarkHolder in
            // the branch above.
            viewHolder = (JiFenRemarkHolder) v.getTag();
        }

        viewHolder.bind(getItem(position));
        return v;
    }

    public static class JiFenRemarkHolder {

        private TextView titleView;
        private TextView subTitleView;
        private TextView rightTextView;


        int highlightColor = Color.parseColor("#ff2122");
        int normalColor = Color.parseColor("#999999");

        public  JiFenRemarkHolder(View v) {
            titleView=v.findViewById(butterknife.R.id.title);
            subTitleView = v.findViewById(R.id.sub_title);
            rightTextView = v.findViewById(R.id.right_text);
        }

        public void bind(JiFenLogItem logItem) {
            titleView.setText(logItem.logTitle);
            subTitleView.setText(DateFormatter.formatToSlashDate(logItem.dateTimeStr));

            // Positive gains get a leading plus and highlightColor: 5 becomes "+5". Zero and
            // negative values print unchanged in normalColor, so 0 shows "0" and -3 shows "-3".
            rightTextView.setText(logItem.gainNum > 0 ? "+" + logItem.gainNum : String.valueOf(logItem.gainNum));
            rightTextView.setTextColor(logItem.gainNum > 0 ? highlightColor : normalColor);
        }
    }
}

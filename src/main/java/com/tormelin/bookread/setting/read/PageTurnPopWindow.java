/*
 * Shows a bottom popup with four page-turn mode labels and keeps at most one of them marked as
 * selected. The holder's bind collects the labels into turnViews in a fixed order, and a label's
 * index in that array is its mode number. The constructor attaches one click listener to every
 * label and highlights the mode stored in ReadSettings. Clicking an unselected label passes its
 * index to the reader activity when the popup runs in one, runs a statistics task and
 * re-highlights.
 */
package com.tormelin.bookread.setting.read;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.common.AbsPopupWindow.ViewHolder;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PageTurnPopWindow extends BottomPopup
{

    public PageTurnPopWindow(Context context)
    {
        super(context);

        initViews();
        // turnViews exists only once the holder is bound, which this code expects super(context)
        // to have done.
        TextView[] turnViews = ((PageTurnPopViewHolder) getViewHolder()).turnViews;
        for (TextView textView : turnViews)
        {
            textView.setOnClickListener(clickListener);
        }
        highlightTurnMode(ReadSettings.getInstance().getPageTurnMode());
    }

    @Override
    protected void onDismissed()
    {
        super.onDismissed();
    }


    private void initViews()
    {

    }

    @Override
    protected ViewHolder createViewHolder()
    {
        return createPageTurnViewHolder();
    }

    @Override
    protected View createView(Context context)
    {
        return LayoutInflater.from(context).inflate(R.layout.read_setting_page_turn_layout, null);
    }


    /**
     * Field initialisers run after super(context) returns and before the constructor body, so this
     * listener is set by the time the constructor loop assigns it.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {

            // A tap on the label that is already selected changes nothing and is only tracked.
            if (v.isSelected())
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // mode stays -1 only if v is none of the four labels. Tapping the third label, for
            // example, gives mode 2.
            int mode = -1;
            for (int i = 0; i < ((PageTurnPopViewHolder) getViewHolder()).turnViews.length; i++)
            {
                if (v == ((PageTurnPopViewHolder) getViewHolder()).turnViews[i])
                {
                    v.setSelected(true);
                    mode = i;
                } else
                {
                    ((PageTurnPopViewHolder) getViewHolder()).turnViews[i].setSelected(false);
                }
            }
            if (mode != -1)
            {
                // Outside a TextViewerActivity context the mode is not passed on, but the
                // statistics task and the highlight still run.
                if (v.getContext() instanceof TextViewerActivity)
                {
                    ((TextViewerActivity) v.getContext()).jumpToPosition(mode);
                }
                SettingActionTask settingActionTask =
                        new SettingActionTask(String.valueOf(mode),
                                "4", "");

                // run() is called directly, not posted, so the statistics work finishes on the
                // click thread before the highlight.
                settingActionTask.run();
                // Applies the check-mark drawable, which the loop above did not set, along with
                // the selection.
                highlightTurnMode(mode);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Only the chosen label gets the end drawable and the selected state, and every other label is
     * cleared. A mode outside 0 to 3 leaves all four unselected.
     */
    private void highlightTurnMode(int selectedMode)
    {
        for (int i = 0; i < ((PageTurnPopViewHolder) getViewHolder()).turnViews.length; i++)
        {
            ((PageTurnPopViewHolder) getViewHolder()).turnViews[i].setSelected(selectedMode == i);
            ((PageTurnPopViewHolder) getViewHolder()).turnViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    (selectedMode == i ? R.drawable.icon_page_turn_select : 0), 0);
        }
    }


    protected PageTurnPopViewHolder createPageTurnViewHolder()
    {
        return new PageTurnPopViewHolder();
    }

    static class PageTurnPopViewHolder extends BaseSettingViewHolder
    {
        @BindView(R.id.turn_page_sim_tv)
        TextView turn_page_sim_tv;
        @BindView(R.id.turn_page_sli_tv)
        TextView turn_page_sli_tv;
        @BindView(R.id.turn_page_ud_tv)
        TextView turn_page_ud_tv;
        @BindView(R.id.turn_page_no_tv)
        TextView turn_page_no_tv;
        @BindView(R.id.title_page_turn)
        TextView title_page_turn;

        TextView[] turnViews;

        @Override
        public void bind(View contentView)
        {
            super.bind(contentView);
            // Array order fixes the mode numbers: sim is 0, sli is 1, ud is 2 and no is 3.
            this.turnViews = new TextView[]{turn_page_sim_tv, turn_page_sli_tv, turn_page_ud_tv, turn_page_no_tv};
            boolean isDay = ReadSettings.getInstance().isDayMode();
            // Text colour follows the day/night mode at bind time and applies to the title and all
            // four labels.
            int textColor = isDay ? ResourceUtils.getColor(R.color.uniform_text_1) : ColorUtils.withAlpha(Color.WHITE, 0.87F);
            title_page_turn.setTextColor(textColor);
            for(TextView textView : turnViews){
                textView.setTextColor(textColor);
            }
        }
    }
}

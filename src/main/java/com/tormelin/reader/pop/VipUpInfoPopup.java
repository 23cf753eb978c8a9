/*
 * Shows a popup about upgrading from VIP to SVIP, filled from a Response_10301.VipUpSvip record.
 * The constructor writes into the holder's text views, which must already be bound once
 * super(activity) returns. It then measures the content at 70% of the screen width, so showAtView
 * can place the popup above an anchor view. Tapping anywhere on the content dismisses it.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.AnimStylePopupWindow;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.util.HtmlTextUtils;

public class VipUpInfoPopup extends AnimStylePopupWindow {
    /**
     * Width in pixels, fixed in the constructor and also passed to setWidth, so the shown popup
     * matches the width used for measuring.
     */
    int popupWidth;
    /**
     * Height measured once in the constructor; showAtView subtracts it from the anchor's top to
     * place the popup above the anchor.
     */
    int popupHeight;

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        // Delegates to createHolder, so getViewHolder() in the constructor can be cast to
        // VipUpViewHolder; a subclass overriding createHolder must return that type or the cast
        // fails.
        return createHolder();
    }

    public VipUpInfoPopup(Activity activity, Response_10301.VipUpSvip vipUpSvip) {
        super(activity);
        final VipUpViewHolder holder = (VipUpViewHolder) getViewHolder();
        // Each count is turned into a string, passed through HtmlTextUtils.colorText with #d27900,
        // inserted into the format resource, and parsed with Html.fromHtml so the markup shows as
        // styling.
        holder.vipEndDayText.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.Svip_tab_info_12), HtmlTextUtils.colorText(String.valueOf(vipUpSvip.vipEndDay), "#d27900"))));
        holder.svipEndDayText.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.Svip_tab_info_12), HtmlTextUtils.colorText(String.valueOf(vipUpSvip.svipEndDay), "#d27900"))));
        holder.upMonthText.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.Svip_tab_info_13), HtmlTextUtils.colorText(String.valueOf(vipUpSvip.vipUpMonth), "#d27900"))));
        // A validity line is hidden when its end time is null or empty, but its text is still
        // formatted either way.
        boolean vipVisible = !TextUtils.isEmpty(vipUpSvip.vipEndTime);
        holder.vipValidText.setVisibility(vipVisible ? View.VISIBLE : View.GONE);
        holder.vipValidText.setText(String.format(ResourceUtils.getString(R.string.Svip_tab_info_11), DateUtils.formatDisplayTime(vipUpSvip.vipEndTime)));
        boolean svipVisible = !TextUtils.isEmpty(vipUpSvip.svipEndTime);
        holder.svipValidText.setVisibility(svipVisible ? View.VISIBLE : View.GONE);
        holder.svipValidText.setText(String.format(ResourceUtils.getString(R.string.Svip_tab_info_11), DateUtils.formatDisplayTime(vipUpSvip.svipEndTime)));

        // Both end-day counts are joined with a hyphen into one highlighted range to fill the
        // first placeholder, e.g. 30 and 15 give 30-15; the upgrade month count fills the second.
        String formatVipDay = HtmlTextUtils.colorText(vipUpSvip.vipEndDay + "-" + vipUpSvip.svipEndDay, "#d27900");
        holder.quotationText.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.Svip_tab_info_10), formatVipDay, HtmlTextUtils.colorText(String.valueOf(vipUpSvip.vipUpMonth), "#d27900"))));

        View view = getContentView();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUpInfoPopup.this.dismiss();
            }
        });
        // 70% of the screen width, e.g. 1080 px gives 756 px.
        popupWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.7f);
        // An exact width with a height spec of 0, which is UNSPECIFIED mode, so the measured
        // height is the content's full natural height at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), 0);
        popupHeight = view.getMeasuredHeight();
        setWidth(popupWidth);

    }

    @Override
    protected View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(com.jr.changduxiaoshuo.R.layout.popup_vip_up_info, null);
    }

    protected VipUpViewHolder createHolder() {
        return new VipUpViewHolder();
    }


    public void showAtView(View anchor) {
        final Activity activity = getActivity(context);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (activity != null) {
            float widthPercent = 0.15f;
            // X is 15% of the screen width, e.g. 162 px on a 1080 px screen; with the 70% width
            // this leaves equal 15% gaps on both sides and centres the popup. Y puts the popup's
            // bottom 11 dp above the anchor's top on screen. Nothing is shown when no Activity is
            // found.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) (activity.getResources().getDisplayMetrics().widthPixels * widthPercent), location[1] - popupHeight - DisplayUtils.dpToPxAlt(11f));
        }

    }


    /**
     * Holds the six text views looked up in bind; the constructor writes to them right after super
     * returns.
     */
    public static final class VipUpViewHolder implements AbsPopupWindow.ViewHolder {
        TextView vipEndDayText;
        TextView svipEndDayText;
        TextView upMonthText;
        TextView vipValidText;
        TextView svipValidText;
        TextView quotationText;

        @Override
        public void bind(View root) {
            upMonthText = root.findViewById(com.jr.changduxiaoshuo.R.id.up_month);
            vipValidText = root.findViewById(com.jr.changduxiaoshuo.R.id.vip_valid);
            svipValidText = root.findViewById(com.jr.changduxiaoshuo.R.id.svip_valid);
            svipEndDayText = root.findViewById(com.jr.changduxiaoshuo.R.id.end_day_svip);
            vipEndDayText = root.findViewById(com.jr.changduxiaoshuo.R.id.end_day_vip);
            quotationText = root.findViewById(com.jr.changduxiaoshuo.R.id.quotation_vip);

        }
    }


}

/*
 * Shows a fan ranking list in which each row is either a single ranked fan or a podium of the top
 * three. getItemViewType selects the row type from the size of the item's tops list. bindItem asks
 * for that same type and sends the row to bindSimple or bindTopThree, and bindTopThree calls
 * bindTopUser once for each podium slot. Scores are shown with their digits coloured red.
 */
package com.tormelin.reader.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.tormelin.beandata.fans.FansRankAdapterData;
import com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.reader.view.html.HtmlTagHandler;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class FansRankAdapter extends LayoutRecyclerAdapter<FansRankAdapterData> {
    public FansRankAdapter() {
        // The simple layout comes first and the top-three layout second, matching view types 0 and
        // 1 as used in bindItem.
        super(null, new int[]{R.layout.fans_rank_simple_type, R.layout.fans_rank_top_type});
    }

    @Override
    public int getItemViewType(int position) {
        // A row whose tops list has three or more entries becomes the podium type 1, and any other
        // row is type 0. A null item, or any exception while reading it (for example a null tops
        // list), falls back to the base class's type.
        try {
            FansRankAdapterData item = (FansRankAdapterData) getItems().get(position);
            if (item != null) {
                return item.tops.size() > 2 ? 1 : 0;
            }
        } catch (Exception e) {
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void bindItem(CommonViewHolder viewHolder, FansRankAdapterData item, int position) {
        // The type is worked out again here, so each row is bound the same way it was laid out.
        switch (getItemViewType(position)) {
            case 0:
                bindSimple(viewHolder, item);
                return;
            case 1:
                bindTopThree(viewHolder, item);
                return;
            default:
                return;
        }
    }

    private void bindSimple(CommonViewHolder viewHolder, FansRankAdapterData item) {
        FansRankResponse data = item.simple;
        UserHeadView headView = (UserHeadView) viewHolder.findView(R.id.header);
        headView.setHeadUrl(data.headImg);
        headView.setBadgeUrl(false, data.headFrameImg);
        // Ranks below 10 get a leading zero, for example 7 becomes "07" while 12 stays "12".
        viewHolder.setText(R.id.num, "" + (data.rank < 10 ? "0" : "") + data.rank);
        viewHolder.setText(R.id.name, data.nick);
        viewHolder.loadImage(R.id.level, data.fansLevelImg);

        StringBuilder html = new StringBuilder();

        // The custom fontc tag is handled by HtmlTagHandler. The line break puts the small gray
        // title under the number.
        html.append("<br> <fontc color='#999999' size='9'>");
        html.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.fans_value_title));
        html.append("</fontc>");
        // The coloured score comes first, and the converted HTML title is appended after it.
        SpannableString fansValue = SpanTextUtils.colorNumbers(viewHolder.getContext(), data.fansValue + "", Color.parseColor("#ff4651"));
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(fansValue);
        Spanned htmlSpanned = Html.fromHtml(html.toString(), null, new HtmlTagHandler());
        spanBuilder.append(htmlSpanned);

        viewHolder.setText(R.id.jifen, spanBuilder);
    }

    private void bindTopThree(CommonViewHolder viewHolder, FansRankAdapterData item) {
        List<FansRankResponse> topList = item.tops;
        // The first-ranked entry goes in the middle slot, the second on the left and the third on
        // the right.
        bindTopUser(viewHolder, topList.get(0), R.id.middle_header, R.id.middle_name, R.id.middle_jifen, R.drawable.fans_rank_none_no1);
        bindTopUser(viewHolder, topList.get(1), R.id.left_header, R.id.left_name, R.id.left_jifen, R.drawable.fans_rank_none_no2);
        bindTopUser(viewHolder, topList.get(2), R.id.right_header, R.id.right_name, R.id.right_jifen, R.drawable.fans_rank_none_no3);
    }

    private void bindTopUser(CommonViewHolder viewHolder, FansRankResponse data, int headerViewId, int nameViewId, int jifenViewId, int bgRes) {
        UserHeadView headView = (UserHeadView) viewHolder.findView(headerViewId);
        // A slot whose fans value is above zero shows the real user. Otherwise it shows the rank's
        // placeholder image, an empty badge, the "unlisted" text and a value of 0.
        if (data.fansValue > 0) {
            headView.setHeadUrl(data.headImg);
            headView.setBadgeUrl(false, data.headFrameImg);
            viewHolder.setText(nameViewId, data.nick);
            viewHolder.setText(jifenViewId, SpanTextUtils.colorNumbers(headView.getContext(), ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.fans_list_value, data.fansValue), Color.parseColor("#ff4651")));
            return;
        }
        headView.loadHeadUrl(bgRes, data.headImg);
        headView.setBadgeUrl(false, "");
        viewHolder.setTextRes(nameViewId, com.fenberen.pay.base.R.string.fans_unlist_info);
        viewHolder.setText(jifenViewId, ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.fans_list_value, 0));
    }
}

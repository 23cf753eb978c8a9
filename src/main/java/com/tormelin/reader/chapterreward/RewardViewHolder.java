/*
 * Draws one reward entry of the barrage: avatar, nickname and reward text on a rounded gray
 * background. The constructor binds the views and sets the background once. onBind fills them from
 * a RewardDisplayItem on each reuse. The display text wins over the generated reward-count string
 * when it is present.
 */
package com.tormelin.reader.chapterreward;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenberen.pay.base.R;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewUtils;

public class RewardViewHolder extends com.orient.tea.barragephoto.adapter.BarrageAdapter.BarrageViewHolder<RewardDisplayItem> {
    @BindView(com.jr.changduxiaoshuo.R.id.header)
    UserHeadView header;

    @BindView(R.id.content)
    TextView content;
    @BindView(com.jr.changduxiaoshuo.R.id.nick_name)
    TextView nick_name;

    @BindView(com.jr.changduxiaoshuo.R.id.main_root)
    LinearLayout mainRoot;

    public RewardViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // A solid gray fill with a 15dp corner radius converted to pixels.
        GradientDrawable drawable = DrawableUtils.solidDrawableWithRadius(itemView.getContext(), Color.parseColor("#999999"), DisplayUtils.dpToPx(15.0f));
        ViewUtils.setBackground(mainRoot, drawable);
    }

    @Override
    protected void onBind(RewardDisplayItem dataItem) {
        // A null or empty nick becomes "", so the nickname view is hidden with GONE rather than
        // left blank.
        String nickName = "";
        if (!TextUtils.isEmpty(dataItem.reward.nick)) {
            nickName = dataItem.reward.nick;
        }

        boolean nickNameV = !StringUtil.isEmpty(nickName);
        // Visibility is set on every bind because recycled holders may carry the previous entry's
        // state.
        nick_name.setVisibility(nickNameV ? View.VISIBLE : View.GONE);

        if (nickNameV) {
            nick_name.setText(nickName);
        }

        // Without custom text, the reward amount is formatted into the count string.
        if (TextUtils.isEmpty(dataItem.text)) {
            content.setText(ResourceUtils.getFormattedString(R.string.bonusChap_count_info, dataItem.reward.rewardAmount));
        } else {
            content.setText(dataItem.text);
        }

        header.setHeadUrl(dataItem.reward.headImg);
    }
}

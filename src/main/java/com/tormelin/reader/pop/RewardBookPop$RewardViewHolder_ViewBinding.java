/*
 * Connects the six view fields of a RewardBookPop.RewardViewHolder to views inside a source layout
 * through ButterKnife's Utils lookups, and clears them again in unbind.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.jr.changduxiaoshuo.R;

public class RewardBookPop$RewardViewHolder_ViewBinding implements Unbinder {
    private RewardBookPop.RewardViewHolder target;

    @UiThread
    public RewardBookPop$RewardViewHolder_ViewBinding(RewardBookPop.RewardViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view is not of the requested
        // type. mainRoot is looked up as a plain View.
        target.rewardList = Utils.findRequiredViewAsType(source, R.id.reward_list, "field 'rewardList'", ExpandableHeightGridView.class);
        target.banlance = Utils.findRequiredViewAsType(source, R.id.banlance, "field 'banlance'", TextView.class);
        target.doReward = Utils.findRequiredViewAsType(source, R.id.do_reward, "field 'doReward'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mainRoot = Utils.findRequiredView(source, R.id.main_root, "field 'mainRoot'");
        target.rewardRemark = Utils.findRequiredViewAsType(source, R.id.reward_remark, "field 'rewardRemark'", AutoScrollViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RewardBookPop.RewardViewHolder target = this.target;
        // A second unbind throws, because the first one set target to null. After unbind, every
        // bound field of the holder is null and must not be touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.rewardList = null;
        target.banlance = null;
        target.doReward = null;
        target.title = null;
        target.mainRoot = null;
        target.rewardRemark = null;
    }
}

/*
 * Binds and clears the single recycler view that holds the rank list in the rank chooser popup.
 */
package com.tormelin.reader.pop;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.MaxHeightRecyclerView;

public class RankListChoisePop$RankViewHolder_ViewBinding implements Unbinder {
    private RankListChoisePop.RankViewHolder target;

    /**
     * rankList is required; a layout without that id, or with a view of another type there, fails
     * at construction.
     */
    @UiThread
    public RankListChoisePop$RankViewHolder_ViewBinding(RankListChoisePop.RankViewHolder target, View source) {
        this.target = target;

        target.rankList = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.rank_list, "field 'rankList'", MaxHeightRecyclerView.class);
    }

    /**
     * Only the first call succeeds; later calls throw.
     */
    @Override
    @CallSuper
    public void unbind() {
        RankListChoisePop.RankViewHolder target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.rankList = null;
        }
    }
}

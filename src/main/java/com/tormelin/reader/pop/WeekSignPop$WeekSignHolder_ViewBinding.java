/*
 * Connects the sign-day tip text and the week item list of a WeekSignPop.WeekSignHolder to views
 * in a source layout, and sets both back to null in unbind.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class WeekSignPop$WeekSignHolder_ViewBinding implements Unbinder {
    private WeekSignPop.WeekSignHolder target;

    @UiThread
    public WeekSignPop$WeekSignHolder_ViewBinding(WeekSignPop.WeekSignHolder target, View source) {
        this.target = target;

        // Both lookups throw if the id is absent or the view has a different type, so the layout
        // must contain both views.
        target.signDayTip = Utils.findRequiredViewAsType(source, R.id.sign_day_tip, "field 'signDayTip'", TextView.class);
        target.weekItemList = Utils.findRequiredViewAsType(source, R.id.week_item_list, "field 'weekItemList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WeekSignPop.WeekSignHolder target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.signDayTip = null;
        target.weekItemList = null;
    }
}

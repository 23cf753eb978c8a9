/*
 * Binds ReadHistoryActivity's annotated fields to views in its layout and sends taps on the store
 * button, confirm and cancel to its onClick, then reverses both in unbind. Lookups and casts run
 * in order and throw on a missing id or a wrong type. unbind may run only once; it nulls the
 * activity's fields, then removes the three listeners through privately kept handles.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ReadHistoryActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind nulls it, and that marks the bindings as cleared.
     */
    private ReadHistoryActivity target;

    /**
     * Handles to the three clickable views, kept so unbind can detach their listeners.
     */
    private View toStoreView;
    private View delConfirmView;
    private View delCancelView;

    @UiThread
    public ReadHistoryActivity_ViewBinding(ReadHistoryActivity target) {
        // Searches the whole decor view, so the activity's content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReadHistoryActivity_ViewBinding(final ReadHistoryActivity target, View source) {
        this.target = target;

        View view;
        // Throws IllegalStateException with the quoted field name when the id is missing or the
        // view is not the given class.
        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.readHistory = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.read_history, "field 'readHistory'", RecyclerView.class);
        target.refreshGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.to_store_view, "field 'toStoreView' and method 'onClick'");
        target.toStoreView = Utils.castView(view, com.jr.changduxiaoshuo.R.id.to_store_view, "field 'toStoreView'", TextView.class);
        toStoreView = view;
        // All three listeners call the same onClick, which branches on the view id; the debouncing
        // base drops a rapid second tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.noneDate = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.none_date, "field 'noneDate'", LinearLayout.class);
        target.delTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.del_title, "field 'delTitle'", TextView.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.del_confirm, "field 'delConfirm' and method 'onClick'");
        target.delConfirm = Utils.castView(view, com.jr.changduxiaoshuo.R.id.del_confirm, "field 'delConfirm'", TextView.class);
        delConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.del_cancel, "field 'delCancel' and method 'onClick'");
        target.delCancel = Utils.castView(view, com.jr.changduxiaoshuo.R.id.del_cancel, "field 'delCancel'", TextView.class);
        delCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.delConfirmGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.del_confirm_group, "field 'delConfirmGroup'", LinearLayout.class);
        target.delFrame = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.del_frame, "field 'delFrame'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReadHistoryActivity target = this.target;
        // A second unbind throws here instead of reaching the handles that were already nulled
        // below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navigationBar = null;
        target.readHistory = null;
        target.refreshGroup = null;
        target.toStoreView = null;
        target.noneDate = null;
        target.delTitle = null;
        target.delConfirm = null;
        target.delCancel = null;
        target.delConfirmGroup = null;
        target.delFrame = null;

        // The handles are all set whenever the constructor finished, so no null checks are needed
        // before removing the listeners.
        toStoreView.setOnClickListener(null);
        toStoreView = null;
        delConfirmView.setOnClickListener(null);
        delConfirmView = null;
        delCancelView.setOnClickListener(null);
        delCancelView = null;
    }
}

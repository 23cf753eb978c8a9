/*
 * Connects a BuyChapterTipPopupWindow.ViewHolder to an inflated layout. The constructor looks up
 * each required view by id, assigns it to the holder's fields, and routes clicks on the six
 * clickable views (showTip, confirm, batch1 to batch4) to the holder's onViewClicked. unbind
 * reverses this: it nulls every holder field and removes those six listeners, and it may run only
 * once per instance. Construction happens on the UI thread and must finish before the holder reads
 * any of its fields.
 */
package com.tormelin.content.popupwindow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;

public class BuyChapterTipPopupWindow$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks this binding as spent, so a second unbind throws.
     */
    private BuyChapterTipPopupWindow.ViewHolder target;

    /**
     * Clickable views are kept here, apart from the holder fields, so that unbind can still detach
     * their listeners after it has nulled the holder's own references.
     */
    private View showTipView;

    private View confirmView;

    private View batch1View;

    private View batch2View;

    private View batch3View;

    private View batch4View;

    @UiThread
    public BuyChapterTipPopupWindow$ViewHolder_ViewBinding(final BuyChapterTipPopupWindow.ViewHolder target, View source) {
        this.target = target;

        View view;
        // A required lookup throws IllegalStateException naming the quoted field when the id is
        // missing from source or the view has the wrong type. A layout lacking any of these ids
        // therefore fails here, not later with a NullPointerException.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The view is fetched once as a plain View so the same instance can be cast into the
        // holder field and also kept in showTipView for listener removal.
        view = Utils.findRequiredView(source, R.id.show_tip, "field 'showTip' and method 'onViewClicked'");
        target.showTip = Utils.castView(view, R.id.show_tip, "field 'showTip'", TextView.class);
        showTipView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on
        // the main thread. A fast double tap on any of these views therefore reaches onViewClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onViewClicked'");
        target.confirm = Utils.castView(view, R.id.confirm, "field 'confirm'", TextView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // line has no click handler and is typed as View in the holder, so it is stored without a
        // cast.
        target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
        view = Utils.findRequiredView(source, R.id.batch_1, "field 'batch1' and method 'onViewClicked'");
        target.batch1 = Utils.castView(view, R.id.batch_1, "field 'batch1'", TextView.class);
        batch1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.batch_2, "field 'batch2' and method 'onViewClicked'");
        target.batch2 = Utils.castView(view, R.id.batch_2, "field 'batch2'", TextView.class);
        batch2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.batchLl1 = Utils.findRequiredViewAsType(source, R.id.batch_ll_1, "field 'batchLl1'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.batch_3, "field 'batch3' and method 'onViewClicked'");
        target.batch3 = Utils.castView(view, R.id.batch_3, "field 'batch3'", TextView.class);
        batch3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.batch_4, "field 'batch4' and method 'onViewClicked'");
        target.batch4 = Utils.castView(view, R.id.batch_4, "field 'batch4'", TextView.class);
        batch4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The views from here on are display-only, so they get no listener and no field of their
        // own in this class.
        target.batchTip = Utils.findRequiredViewAsType(source, R.id.batch_tip, "field 'batchTip'", TextView.class);
        target.discountView1 = Utils.findRequiredViewAsType(source, R.id.discount_1, "field 'discountView1'", TextView.class);
        target.discountView2 = Utils.findRequiredViewAsType(source, R.id.discount_2, "field 'discountView2'", TextView.class);
        target.discountView3 = Utils.findRequiredViewAsType(source, R.id.discount_3, "field 'discountView3'", TextView.class);
        target.discountView4 = Utils.findRequiredViewAsType(source, R.id.discount_4, "field 'discountView4'", TextView.class);
        target.batchLl2 = Utils.findRequiredViewAsType(source, R.id.batch_ll_2, "field 'batchLl2'", LinearLayout.class);
        target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BuyChapterTipPopupWindow.ViewHolder target = this.target;
        // target is nulled just below, so a repeated unbind fails fast here instead of
        // dereferencing fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the holder fields lets the popup's views be released even if the holder outlives
        // them. Any code that reads these fields after unbind gets null.
        target.title = null;
        target.showTip = null;
        target.confirm = null;
        target.line = null;
        target.batch1 = null;
        target.batch2 = null;
        target.batchLl1 = null;
        target.batch3 = null;
        target.batch4 = null;
        target.batchTip = null;
        target.discountView1 = null;
        target.discountView2 = null;
        target.discountView3 = null;
        target.discountView4 = null;
        target.batchLl2 = null;
        target.main = null;

        // Each anonymous listener captures target, so the listeners are removed to keep the views
        // from holding the holder reachable.
        showTipView.setOnClickListener(null);
        showTipView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        batch1View.setOnClickListener(null);
        batch1View = null;
        batch2View.setOnClickListener(null);
        batch2View = null;
        batch3View.setOnClickListener(null);
        batch3View = null;
        batch4View.setOnClickListener(null);
        batch4View = null;
    }
}

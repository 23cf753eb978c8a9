/*
 * Connects ShelfChangeActivity's annotated fields to views in a layout and routes clicks on eight
 * of them to the activity's single onClick. The constructor looks up each view by id and fails
 * with a message naming the field when a view is missing or has the wrong type. unbind undoes this
 * by nulling the activity's fields and removing the listeners. Clickable views are also held here,
 * so their listeners can still be detached after the activity's fields are cleared.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ShelfChangeActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind finds null and throws.
     */
    private ShelfChangeActivity target;

    /**
     * Kept apart from the activity's fields so unbind can reach these views after nulling those
     * fields.
     */
    private View viewGoBack;

    private View viewSelAll;

    private View viewDelBook;

    private View viewEditBook;

    private View viewDelConfirm;

    private View viewDelCancel;

    private View viewDelFrame;

    private View viewUpdateFrame;

    /**
     * Binds against the window's decor view, so it must run after the activity's content view is
     * set, or the lookups fail.
     */
    @UiThread
    public ShelfChangeActivity_ViewBinding(ShelfChangeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShelfChangeActivity_ViewBinding(final ShelfChangeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with the given description if the id is absent, and castView
        // throws if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.go_back, "field 'goBack' and method 'onClick'");
        target.goBack = Utils.castView(view, R.id.go_back, "field 'goBack'", TextView.class);
        viewGoBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sel_all, "field 'selAll' and method 'onClick'");
        target.selAll = Utils.castView(view, R.id.sel_all, "field 'selAll'", TextView.class);
        viewSelAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.del_book, "field 'delBook' and method 'onClick'");
        target.delBook = Utils.castView(view, R.id.del_book, "field 'delBook'", TextView.class);
        viewDelBook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_book, "field 'editBook' and method 'onClick'");
        target.editBook = Utils.castView(view, R.id.edit_book, "field 'editBook'", TextView.class);
        viewEditBook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views with no click handling are found and type-checked in one call.
        target.topView = Utils.findRequiredView(source, R.id.top_view, "field 'topView'");
        target.bookList = Utils.findRequiredViewAsType(source, R.id.book_list, "field 'bookList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.del_confirm, "field 'delConfirm' and method 'onClick'");
        target.delConfirm = Utils.castView(view, R.id.del_confirm, "field 'delConfirm'", TextView.class);
        viewDelConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.del_cancel, "field 'delCancel' and method 'onClick'");
        target.delCancel = Utils.castView(view, R.id.del_cancel, "field 'delCancel'", TextView.class);
        viewDelCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.del_frame, "field 'delFrame' and method 'onClick'");
        target.delFrame = Utils.castView(view, R.id.del_frame, "field 'delFrame'", LinearLayout.class);
        viewDelFrame = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.delConfirmGroup = Utils.findRequiredViewAsType(source, R.id.del_confirm_group, "field 'delConfirmGroup'", LinearLayout.class);
        target.delTitle = Utils.findRequiredViewAsType(source, R.id.del_title, "field 'delTitle'", TextView.class);
        target.updateTitle = Utils.findRequiredViewAsType(source, R.id.update_title, "field 'updateTitle'", TextView.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.updateTab = Utils.findRequiredViewAsType(source, R.id.update_tab, "field 'updateTab'", MagicIndicator.class);
        target.updateGroup = Utils.findRequiredViewAsType(source, R.id.update_group, "field 'updateGroup'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.update_frame, "field 'updateFrame' and method 'onClick'");
        target.updateFrame = Utils.castView(view, R.id.update_frame, "field 'updateFrame'", LinearLayout.class);
        viewUpdateFrame = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ShelfChangeActivity target = this.target;
        // Guards against a second unbind on the same instance.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any access to these fields in the activity yields null, so nothing should
        // touch the views once unbind has run.
        target.goBack = null;
        target.selAll = null;
        target.delBook = null;
        target.editBook = null;
        target.topView = null;
        target.bookList = null;
        target.delConfirm = null;
        target.delCancel = null;
        target.delFrame = null;
        target.delConfirmGroup = null;
        target.delTitle = null;
        target.updateTitle = null;
        target.pager = null;
        target.updateTab = null;
        target.updateGroup = null;
        target.updateFrame = null;

        // Clearing the listeners stops the views from calling into the released activity.
        viewGoBack.setOnClickListener(null);
        viewGoBack = null;
        viewSelAll.setOnClickListener(null);
        viewSelAll = null;
        viewDelBook.setOnClickListener(null);
        viewDelBook = null;
        viewEditBook.setOnClickListener(null);
        viewEditBook = null;
        viewDelConfirm.setOnClickListener(null);
        viewDelConfirm = null;
        viewDelCancel.setOnClickListener(null);
        viewDelCancel = null;
        viewDelFrame.setOnClickListener(null);
        viewDelFrame = null;
        viewUpdateFrame.setOnClickListener(null);
        viewUpdateFrame = null;
    }
}

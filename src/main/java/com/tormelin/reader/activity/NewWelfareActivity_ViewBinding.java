/*
 * Wires the welfare screen's views into fields of NewWelfareActivity and routes its clickable
 * views to that activity's single onClick handler. The constructor looks up each view by resource
 * id under a root view and stores it in the matching activity field. For the five clickable views
 * it also keeps its own reference, so the listener can be detached later. All five listeners
 * forward the clicked view to target.onClick, so the activity must tell them apart by the view's
 * id. unbind may run once, after binding, to null the activity's fields and remove the listeners;
 * a second call throws.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.AdapterHeightViewPager;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.ExpandableHeightRecyclerView;
import com.jr.changduxiaoshuo.R;

public class NewWelfareActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets this to null, and that null is how a repeated
     * unbind is detected.
     */
    private NewWelfareActivity target;

    /**
     * These references exist only so unbind can clear the click listeners; the activity's own
     * fields for the same views are nulled separately.
     */
    private View pickGiftView;
    private View dailyNotifyStateView;
    private View addShelfView;
    private View readNowView;
    private View moreCategoriesView;

    @UiThread
    public NewWelfareActivity_ViewBinding(NewWelfareActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewWelfareActivity_ViewBinding(final NewWelfareActivity target, View source) {
        this.target = target;

        // Scratch reference reused for each view that needs both a field and a click listener.
        View view;
        // Each findRequired call throws IllegalStateException naming the quoted field if the id is
        // absent from source, so a layout missing any of these views fails at bind time rather
        // than later with a null field. headBg is stored as a plain View with no type check.
        target.headBg = Utils.findRequiredView(source, R.id.head_bg, "field 'headBg'");
        // The AsType variant also rejects a view of the wrong class and reports the field name in
        // the message.
        target.bgNewerHead = Utils.findRequiredViewAsType(source, R.id.bg_newer_head, "field 'bgNewerHead'", ImageView.class);
        target.greedImg = Utils.findRequiredViewAsType(source, R.id.greed_img, "field 'greedImg'", ImageView.class);
        target.giftTitle = Utils.findRequiredViewAsType(source, R.id.gift_title, "field 'giftTitle'", TextView.class);
        // Clickable views are fetched untyped first, so the same object can be cast for the field
        // and kept for unbinding; castView throws if it is not a TextView.
        view = Utils.findRequiredView(source, R.id.pick_gift, "field 'pickGift' and method 'onClick'");
        target.pickGift = Utils.castView(view, R.id.pick_gift, "field 'pickGift'", TextView.class);
        pickGiftView = view;
        // DebouncingOnClickListener collapses rapid repeated taps, so a fast double tap on pick
        // gift reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passes the view itself so the shared onClick can branch on its id.
                target.onClick(v);
            }
        });
        target.remainMsg = Utils.findRequiredViewAsType(source, R.id.remain_msg, "field 'remainMsg'", TextView.class);
        target.remainTime = Utils.findRequiredViewAsType(source, R.id.remain_time, "field 'remainTime'", TextView.class);
        target.step1Newer = Utils.findRequiredViewAsType(source, R.id.step_1_newer, "field 'step1Newer'", FrameLayout.class);
        target.step1Title = Utils.findRequiredViewAsType(source, R.id.step_1_title, "field 'step1Title'", TextView.class);
        target.step2SubTitle = Utils.findRequiredViewAsType(source, R.id.step_2_sub_title, "field 'step2SubTitle'", TextView.class);
        target.gridWelfareItem = Utils.findRequiredViewAsType(source, R.id.grid_welfare_item, "field 'gridWelfareItem'", ExpandableHeightGridView.class);
        target.bgWelfareItems = Utils.findRequiredViewAsType(source, R.id.bg_welfare_items, "field 'bgWelfareItems'", LinearLayout.class);
        target.dailyTitle = Utils.findRequiredViewAsType(source, R.id.daily_title, "field 'dailyTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.daily_notify_state, "field 'dailyNotifyState' and method 'onClick'");
        target.dailyNotifyState = Utils.castView(view, R.id.daily_notify_state, "field 'dailyNotifyState'", ImageView.class);
        dailyNotifyStateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.titlePreview = Utils.findRequiredViewAsType(source, R.id.title_preview, "field 'titlePreview'", TextView.class);
        target.preAnnounce = Utils.findRequiredViewAsType(source, R.id.pre_announce, "field 'preAnnounce'", AutoScrollViewPager.class);
        target.bgPreview = Utils.findRequiredViewAsType(source, R.id.bg_preview, "field 'bgPreview'", LinearLayout.class);
        target.taskPager = Utils.findRequiredViewAsType(source, R.id.task_pager, "field 'taskPager'", AdapterHeightViewPager.class);
        target.endTip = Utils.findRequiredViewAsType(source, R.id.end_tip, "field 'endTip'", TextView.class);
        target.step2Newer = Utils.findRequiredViewAsType(source, R.id.step_2_newer, "field 'step2Newer'", FrameLayout.class);
        target.step2Title = Utils.findRequiredViewAsType(source, R.id.step_2_title, "field 'step2Title'", TextView.class);
        target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
        target.bookNote = Utils.findRequiredViewAsType(source, R.id.book_note, "field 'bookNote'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        view = Utils.findRequiredView(source, R.id.add_shelf, "field 'addShelf' and method 'onClick'");
        target.addShelf = Utils.castView(view, R.id.add_shelf, "field 'addShelf'", TextView.class);
        addShelfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.read_now, "field 'readNow' and method 'onClick'");
        target.readNow = Utils.castView(view, R.id.read_now, "field 'readNow'", TextView.class);
        readNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.step3Newer = Utils.findRequiredViewAsType(source, R.id.step_3_newer, "field 'step3Newer'", LinearLayout.class);
        target.step3Title = Utils.findRequiredViewAsType(source, R.id.step_3_title, "field 'step3Title'", TextView.class);
        target.categoryTitle = Utils.findRequiredViewAsType(source, R.id.category_title, "field 'categoryTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.more_categories, "field 'moreCategories' and method 'onClick'");
        target.moreCategories = Utils.castView(view, R.id.more_categories, "field 'moreCategories'", TextView.class);
        moreCategoriesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.categorySubTitle = Utils.findRequiredViewAsType(source, R.id.category_sub_title, "field 'categorySubTitle'", TextView.class);
        target.categories = Utils.findRequiredViewAsType(source, R.id.categories, "field 'categories'", ExpandableHeightRecyclerView.class);
        target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
        // This id comes from the R class of a different package than the rest, so the layout must
        // contain a view carrying that other package's navigationBar id.
        target.navigationBar = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        // bookList is looked up as a plain ViewPager, unlike taskPager, which must be the
        // AdapterHeightViewPager subclass.
        target.bookList = Utils.findRequiredViewAsType(source, R.id.book_list, "field 'bookList'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local before nulling lets the method clear the activity's fields while
        // this.target already reports the binding as cleared.
        NewWelfareActivity target = this.target;
        // Reached on a second unbind, since the first one left target null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the activity's fields stops it from holding these views after unbind; any later
        // access to them in the activity sees null.
        target.headBg = null;
        target.bgNewerHead = null;
        target.greedImg = null;
        target.giftTitle = null;
        target.pickGift = null;
        target.remainMsg = null;
        target.remainTime = null;
        target.step1Newer = null;
        target.step1Title = null;
        target.step2SubTitle = null;
        target.gridWelfareItem = null;
        target.bgWelfareItems = null;
        target.dailyTitle = null;
        target.dailyNotifyState = null;
        target.titlePreview = null;
        target.preAnnounce = null;
        target.bgPreview = null;
        target.taskPager = null;
        target.endTip = null;
        target.step2Newer = null;
        target.step2Title = null;
        target.bookName = null;
        target.bookNote = null;
        target.description = null;
        target.addShelf = null;
        target.readNow = null;
        target.step3Newer = null;
        target.step3Title = null;
        target.categoryTitle = null;
        target.moreCategories = null;
        target.categorySubTitle = null;
        target.categories = null;
        target.scroll = null;
        target.navigationBar = null;
        target.bookList = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // anonymous listeners that capture the activity.
        pickGiftView.setOnClickListener(null);
        pickGiftView = null;
        dailyNotifyStateView.setOnClickListener(null);
        dailyNotifyStateView = null;
        addShelfView.setOnClickListener(null);
        addShelfView = null;
        readNowView.setOnClickListener(null);
        readNowView = null;
        moreCategoriesView.setOnClickListener(null);
        moreCategoriesView = null;
    }
}

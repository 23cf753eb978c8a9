/*
 * Wires a ReadEndActivity's views into its fields and routes taps on seven of them to its single
 * onViewClicked handler, then undoes both in unbind. The constructor looks up each id under the
 * given root and stores the view in the activity, cast when a type is named. For each clickable
 * view it also keeps a private handle, so unbind can detach the listener after the activity's
 * fields are gone. unbind may run only once; it clears the activity fields first and then removes
 * the listeners.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.AdapterHeightViewPager;
import com.tormelin.commonlib.view.AutoScrollViewPager;

public class ReadEndActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; unbind sets this to null, and that is how a second
     * unbind is detected.
     */
    private ReadEndActivity target;

    /**
     * Private handles to the seven clickable views, kept only so unbind can remove their listeners
     * after the matching activity fields have been nulled.
     */
    private View commentView;
    private View toShelfView;
    private View toStoreView;
    private View readNowView;
    private View addChapterGroupView;
    private View doAddChapterView;
    private View refreshView;

    @UiThread
    public ReadEndActivity_ViewBinding(ReadEndActivity target) {
        // Uses the window's decor view as the search root, so every required id must exist in the
        // activity's whole view tree; call only after the content view is set, or the lookups
        // throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReadEndActivity_ViewBinding(final ReadEndActivity target, View source) {
        this.target = target;

        // Reused for each clickable lookup: the found view goes into the target field and a
        // private handle before the listener is attached.
        View view;
        // Required lookups throw IllegalStateException naming the quoted field when the id is
        // absent under source, and the typed form also throws when the view is not of the
        // requested class.
        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        // The id is taken from a library R class instead of the app's, but the inflated layout
        // must still contain a view with it.
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.comment, "field 'comment' and method 'onViewClicked'");
        target.comment = Utils.castView(view, com.jr.changduxiaoshuo.R.id.comment, "field 'comment'", TextView.class);
        commentView = view;
        // Each listener only forwards the tapped view to onViewClicked, which must branch on the
        // view's id. The debouncing base shares one enabled flag across all such listeners, so a
        // second tap that arrives before the re-enable it posts has run is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.bookList = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.book_list, "field 'bookList'", RecyclerView.class);
        target.banner = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.banner, "field 'banner'", ImageView.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.to_shelf, "field 'toShelf' and method 'onViewClicked'");
        target.toShelf = Utils.castView(view, com.jr.changduxiaoshuo.R.id.to_shelf, "field 'toShelf'", TextView.class);
        toShelfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.to_store, "field 'toStore' and method 'onViewClicked'");
        target.toStore = Utils.castView(view, com.jr.changduxiaoshuo.R.id.to_store, "field 'toStore'", TextView.class);
        toStoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.toRewardGroup = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.to_reward_group, "field 'toRewardGroup'");
        target.des = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.des, "field 'des'", TextView.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.read_now, "field 'read_now' and method 'onViewClicked'");
        // Stored as a plain View with no cast, so any view type with this id is accepted; the same
        // holds for addChapterGroup, style_12 and loading_image.
        target.read_now = view;
        readNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.adGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.ad_group, "field 'adGroup'", FrameLayout.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.add_chapter_group, "field 'addChapterGroup' and method 'onViewClicked'");
        target.addChapterGroup = view;
        addChapterGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authorName = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.author_name, "field 'authorName'", TextView.class);
        target.authorType = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.author_type, "field 'authorType'", TextView.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.do_add_chapter, "field 'doAddChapter' and method 'onViewClicked'");
        target.doAddChapter = Utils.castView(view, com.jr.changduxiaoshuo.R.id.do_add_chapter, "field 'doAddChapter'", TextView.class);
        doAddChapterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The two pagers are custom view types; the typed lookup fails if the layout uses a plain
        // ViewPager under these ids.
        target.preAnnounce = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.pre_announce, "field 'preAnnounce'", AutoScrollViewPager.class);
        target.pager_books = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.pager_books, "field 'pager_books'", AdapterHeightViewPager.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.refresh, "field 'refresh' and method 'onViewClicked'");
        target.refresh = Utils.castView(view, com.jr.changduxiaoshuo.R.id.refresh, "field 'refresh'", TextView.class);
        refreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.style_12 = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.style_12, "field 'style_12'");
        target.loading_image = Utils.findRequiredView(source, R.id.loading_image, "field 'loading_image'");
        target.srcoll_panel = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.srcoll_panel, "field 'srcoll_panel'", NestedScrollView.class);
        target.panel_text = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.panel_text, "field 'panel_text'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReadEndActivity target = this.target;
        // A second unbind fails here instead of dereferencing handles that were already nulled
        // below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the activity's references to its views so they can no longer be reached through it
        // after unbind.
        target.navigationBar = null;
        target.title = null;
        target.comment = null;
        target.bookList = null;
        target.banner = null;
        target.toShelf = null;
        target.toStore = null;
        target.toRewardGroup = null;
        target.des = null;
        target.read_now = null;
        target.adGroup = null;
        target.addChapterGroup = null;
        target.authorName = null;
        target.authorType = null;
        target.doAddChapter = null;
        target.preAnnounce = null;
        target.pager_books = null;
        target.refresh = null;
        target.style_12 = null;
        target.loading_image = null;
        target.srcoll_panel = null;
        target.panel_text = null;

        // The handles are non-null here because the constructor either set all seven or threw
        // before this object existed.
        commentView.setOnClickListener(null);
        commentView = null;
        toShelfView.setOnClickListener(null);
        toShelfView = null;
        toStoreView.setOnClickListener(null);
        toStoreView = null;
        readNowView.setOnClickListener(null);
        readNowView = null;
        addChapterGroupView.setOnClickListener(null);
        addChapterGroupView = null;
        doAddChapterView.setOnClickListener(null);
        doAddChapterView = null;
        refreshView.setOnClickListener(null);
        refreshView = null;
    }
}

/*
 * Shows product categories as two tabs over a three-column grid. ClassifyViewModel's classify list
 * fills the tabs, and tapping a tab loads its items into the grid. The first two groups of the
 * list become the tabs, and each tab's tag carries its group. After any reload, the observer
 * re-clicks the current tab, so the grid always shows data from the latest list. Tapping a grid
 * item opens a book list and reports the group name it belongs to.
 */
package com.tormelin.reader.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.classify.ClassifyData;
import com.tormelin.beandata.classify.ClassifyItemData;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.adapter.ClassifyAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.image.ImageLoadHelper;
import com.tormelin.reader.view.decoration.EdgeOffsetItemDecoration;
import com.tormelin.reader.viewmodel.ClassifyViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class StoreClassifyFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.tab_1)
    TextView tab1;
    @BindView(R.id.tab_2)
    TextView tab2;
    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.item_list)
    RecyclerView itemList;
    /**
     * The adapter is created with no items. onClick fills it from the clicked tab's tag, so the
     * grid stays empty until the first data arrives.
     */
    private ClassifyAdapter classifyAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.store_classify_layout;
    }

    @Override
    protected void initView() {
        // The flag picks which corners are rounded, so the two tabs join into one pill shape.
        styleTab(tab1, true);
        styleTab(tab2, false);
        refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The reload result comes back through the classify list observer below, and that
                // observer is what ends the refresh animation.
                StoreClassifyFragment.this.getViewModel(ClassifyViewModel.class).loadClassify();
            }
        });
        refreshGroup.setEnableAutoLoadMore(false);
        classifyAdapter = new ClassifyAdapter(null, R.layout.class_right_item_layout);
        classifyAdapter.setOnClickListener2(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The adapter sets each grid cell's tag. Any tag that is not a ClassifyItemData
                // skips navigation but is still tracked.
                Object view = v.getTag();
                if (view instanceof ClassifyItemData) {
                    ClassifyItemData data = (ClassifyItemData) view;
                    BookListActivity.startWithSource(StoreClassifyFragment.this.getActivity(), data.name, data.moreId, String.valueOf(data.moreType), "3003000");
                    // Finds the group that owns the clicked item so the report can carry the
                    // group's name. contains() uses equals. The first matching group wins, and
                    // nothing is reported if the list is null or no group matches.
                    List<ClassifyData> classifyList = StoreClassifyFragment.this.getViewModel(ClassifyViewModel.class).getClassifyList().getValue();
                    if (classifyList != null) {
                        for (ClassifyData classify : classifyList) {
                            if (classify.itemList.contains(data)) {
                                ReportUtils.report("click", classify.name, "3003000", null, data.name, null);
                                break;
                            }
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        itemList.setAdapter(classifyAdapter);
        // Three items per row. The decoration below adds a 7dp offset around the edges.
        GridLayoutManager mgr = new GridLayoutManager(getActivity(), 3);
        itemList.setLayoutManager(mgr);
        itemList.addItemDecoration(new EdgeOffsetItemDecoration(true, DisplayUtils.dpToPx(7f)));
        if (itemList != null) {
            itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Runs on every scroll state change, including idle.
                    ImageLoadHelper.resumeRequests();
                }
            });
        }
        ClassifyViewModel viewModel = getViewModel(ClassifyViewModel.class);
        // The request starts before the observer is attached. The data is still delivered because
        // LiveData passes its latest value to a new observer.
        viewModel.loadClassify();
        viewModel.getClassifyList().observe(this, new Observer<List<ClassifyData>>() {
            @Override
            public void onChanged(List<ClassifyData> bookDatas) {
                bindList(bookDatas);
            }

            // Only the first two groups are used, and the list must hold at least two. The tab
            // texts and tags are replaced before any click, so the click reads the new data.
            private void bindList(List<ClassifyData> bookDatas) {
                refreshGroup.finishRefresh();
                bindTab(tab1, bookDatas.get(0));
                bindTab(tab2, bookDatas.get(1));
                // Keeps the user's tab across refreshes. performClick routes through onClick,
                // which reloads the grid from the freshly set tag. If neither tab is selected yet,
                // the first tab is chosen.
                if (tab1.isSelected() || tab2.isSelected()) {
                    TextView selectedTab = tab1.isSelected() ? tab1 : tab2;
                    selectedTab.performClick();
                } else {
                    tab1.performClick();
                }
            }
        });
        // Any new value, including null, resets the grid to the first tab. StoreFragment sets this
        // to null after a sex change, before reloading the classify list.
        viewModel.getMessageState().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                tab1.performClick();
            }
        });
    }

    /**
     * The tag stores the whole group so onClick can read its itemList.
     */
    private void bindTab(TextView tab, ClassifyData data) {
        tab.setText(data.name);
        tab.setTag(data);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Dark status-bar text is applied both when the fragment is shown and when it is hidden.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    /**
     * Builds state-dependent backgrounds for one tab. The corner array holds four x/y radius pairs
     * of 15dp. The first tab rounds the first and last pairs, and the second tab rounds the middle
     * two.
     */
    private void styleTab(TextView tab, boolean first) {
        float tl = DisplayUtils.dpToPx(15f);
        float[] rightCorner = new float[]{tl, tl, 0, 0, 0, 0, tl, tl};
        if (!first) {
            rightCorner = new float[]{0, 0, tl, tl, tl, tl, 0, 0};
        }
        // The normal state is a white fill with a 1dp main-colour stroke. The selected state is
        // filled with the main colour. The selected-state drawable and colour list switch between
        // them as setSelected changes.
        GradientDrawable nmlDrawable = DrawableUtils.strokedCornersDrawable(getActivity(), ResourceUtils.getColor(R.color.white), ResourceUtils.getColor(R.color.main_color),
                DisplayUtils.dpToPx(1f), rightCorner);
        GradientDrawable selDrawable = DrawableUtils.strokedCornersDrawable(getActivity(), ResourceUtils.getColor(R.color.main_color), ResourceUtils.getColor(R.color.main_color),
                DisplayUtils.dpToPx(1f), rightCorner);
        Drawable bg = DrawableUtils.createSelectedStateDrawable(nmlDrawable, selDrawable);
        ViewUtils.setBackground(tab, bg);
        tab.setTextColor(ColorUtils.createSelectedColorStateList(ResourceUtils.getColor(R.color.main_color), ResourceUtils.getColor(R.color.white)));
        // Both tabs share this fragment's onClick.
        tab.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Selection is exclusive: the clicked tab is selected and the other is cleared. Until
        // bindTab has set a tag, a click only changes the selection and leaves the grid as it is.
        switch (v.getId()) {
            case R.id.tab_1:
            case R.id.tab_2:
                tab1.setSelected(v == tab1);
                tab2.setSelected(v == tab2);
                Object tag = v.getTag();
                if (tag instanceof ClassifyData) {
                    classifyAdapter.setItems(((ClassifyData) tag).itemList);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Shows a tab strip over a swipeable pager. initView builds a FinderTabAdapter on the child
 * fragment manager, gives it the titles from the finder_index_tab string array, attaches it to the
 * pager, and links the TabLayout to that pager so the tabs follow the adapter. The status bar is
 * set up with the title bar once, and light status-bar icons are applied again on every resume.
 */
package com.tormelin.reader.fragment;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.tormelin.reader.adapter.FinderTabAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;

public class FinderFragment extends BaseFragment{

    @BindView(R.id.store_tab)
    TabLayout storeTab;

    @BindView(R.id.pager)
    ViewPager viewPager;

    private FinderTabAdapter tabAdapter;

    @Override
    protected void initView() {
        tabAdapter = new FinderTabAdapter(getActivity(), getChildFragmentManager());
        String[] titles = getActivity().getResources().getStringArray(R.array.finder_index_tab);
        tabAdapter.setTitles(titles);
        viewPager.setAdapter(tabAdapter);
        storeTab.setupWithViewPager(viewPager);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.finder_layout;
    }


    @Override
    public void onResume() {
        super.onResume();
        ImmersionBar.with(this)
        .statusBarDarkFont(false)
        .init();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.my_top).init();
    }
}

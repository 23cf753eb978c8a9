/*
 * Hosts the store's tab pages in a pager that cannot be swiped. A MagicIndicator tab strip drives
 * the pager, and the tab titles come from a string array. A search entry opens the search screen.
 * A sex icon, visible on the first tab, toggles the user's profile sex. After a successful toggle,
 * the rank, classify and index view models are reloaded. On each resume, a pending tab index
 * stored in AppConfigStore is consumed once.
 */
package com.tormelin.reader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.adapter.StorePagerAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.view.PagingViewPager;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ClassifyViewModel;
import com.tormelin.reader.viewmodel.IndexViewModel;
import com.tormelin.reader.viewmodel.RankViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class StoreFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.store_tab)
    MagicIndicator storeTab;
    @BindView(R.id.pager)
    PagingViewPager viewPager;
    @BindView(R.id.to_search)
    View searchView;
    @BindView(R.id.sex_change)
    ImageView sexChange;

    /**
     * Created in initView. The navigator adapter and onResume read it afterwards.
     */
    private StorePagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.store_layout;
    }

    @Override
    protected void initView() {
        View searchBg = searchView.findViewById(R.id.search_bg);
        ViewUtils.setBackground(searchBg, DrawableUtils.solidDrawableWithRadius(searchBg.getContext(), Color.parseColor("#f1f1f1"), DisplayUtils.dpToPx(5f)));
        pagerAdapter = new StorePagerAdapter(getActivity(), getChildFragmentManager());
        pagerAdapter.setTabTitles(getActivity().getResources().getStringArray(R.array.store_index_tab));
        // With swiping off, pages change only through tab clicks or setCurrentItem.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        CommonNavigator navigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles across the strip's width in proportion to getTitleWeight.
        navigator.setAdjustMode(true);
        navigator.setLeftPadding(DisplayUtils.dpToPx(5f));
        navigator.setRightPadding(DisplayUtils.dpToPx(5f));
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter == null ? 0 : pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Besides the scale transition, the selected title is drawn fake-bold, and
                // deselection removes the bold again.
                ScaleTransitionPagerTitleView v = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        getPaint().setFakeBoldText(false);
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        getPaint().setFakeBoldText(true);
                    }
                };
                v.setNormalColor(ResourceUtils.getColor(R.color.uniform_text_21));
                v.setSelectedColor(ResourceUtils.getColor(R.color.uniform_text_1));
                v.setText(pagerAdapter.getPageTitle(position));
                v.setTextSize(ResourceUtils.getInteger(R.integer.store_tab_text_size).intValue());
                v.setGravity(Gravity.TOP | Gravity.LEFT);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The sex icon is shown only while the first page is active, because only
                        // that page's content depends on it.
                        viewPager.setCurrentItem(position);
                        if (position == 0) {
                            sexChange.setVisibility(View.VISIBLE);
                        } else {
                            sexChange.setVisibility(View.GONE);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return v;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                try {
                    // A title longer than 10 characters gets weight 1.2 so it has more room. Any
                    // exception, such as a null title, falls back to the default weight.
                    if (pagerAdapter.getPageTitle(index).length() > 10) {
                        return 1.2f;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.getTitleWeight(context, index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawablePagerIndicator indicator = new DrawablePagerIndicator(context);
                indicator.setMode(0);
                indicator.setXOffset(DisplayUtils.dpToPx(8f));
                indicator.setDrawableRes(R.drawable.tab_select_indicator);
                return indicator;
            }
        });
        storeTab.setNavigator(navigator);
        // Links the strip to the pager, so the indicator follows page changes made by
        // setCurrentItem.
        ViewPagerHelper.bind(storeTab, viewPager);
        searchView.setOnClickListener(this);
        AccountViewModel accountViewModel = getViewModel(AccountViewModel.class);
        accountViewModel.getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                updateSexIcon(userInfoData);
            }

            private void updateSexIcon(UserInfoData userInfoData) {
                // A sex of 1 shows the man icon. Every other value, including 0 and 2, shows the
                // woman icon.
                int sex = userInfoData.sex == 1 ? 1 : 0;
                boolean isWoman = sex == 0;
                sexChange.setImageResource(isWoman ? R.drawable.store_sex_woman : R.drawable.store_sex_man);
            }
        });
        sexChange.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // If the user cache is empty, the wait dialog opened here is hidden again at once.
                showWaitDialog();
                UserInfoData data = getViewModel(AccountViewModel.class).getUserCache().getValue();
                if (data != null) {
                    // toggle between the two sex values
                    int sex = data.sex == 2 ? 1 : 2;
                    HashMap<String, String> params = new HashMap<>();
                    // Worked example: a cached sex of 2 sends 1, so the icon becomes the man icon.
                    // A cached 1 or 0 sends 2, which shows the woman icon.
                    params.put(AccountViewModel.sexKey, String.valueOf(sex));
                    getViewModel(AccountViewModel.class).updateProfile(params, new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            getViewModel(RankViewModel.class).loadRank();
                            // Setting the message state first makes StoreClassifyFragment select
                            // its first tab. The classify reload then refills the tabs, and the
                            // observer re-clicks that tab.
                            getViewModel(ClassifyViewModel.class).getMessageState().setValue(null);
                            getViewModel(ClassifyViewModel.class).loadClassify();
                            getViewModel(IndexViewModel.class).loadIndex();
                            hideWaitDialog();
                        }

                        @Override
                        public void onFailed(String msg) {
                            // On failure, no data is reloaded and the profile stays as before.
                            hideWaitDialog();
                        }
                    });
                } else {
                    hideWaitDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ImmersionBar.with(this).titleBar(R.id.my_top).statusBarDarkFont(true).init();
        // One-shot jump request. It is reset to -1 so later resumes stay put. Example: a value of
        // 2 with four pages jumps to page 2 without animation. A value out of range is left stored
        // and ignored.
        int showIndex = AppConfigStore.getInstance().getShowStoreIndex();
        if (showIndex >= 0 && showIndex < pagerAdapter.getCount()) {
            AppConfigStore.getInstance().setShowStoreIndex(-1);
            viewPager.setCurrentItem(showIndex, false);
        }
    }

    @Override
    public boolean immersionBarEnabled() {
        // Status-bar setup is done here through onResume and onVisible instead.
        return false;
    }

    @Override
    public void onVisible() {
        // Applies the same status-bar setup as onResume, for when the fragment becomes visible
        // without being resumed.
        ImmersionBar.with(this).titleBar(R.id.my_top).statusBarDarkFont(true).init();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the search entry is wired to this listener. It opens SearchFragment inside a
        // wrapper activity.
        switch (v.getId()) {
            case R.id.to_search:
                FragmentWrapperActivity.start(getActivity(), SearchFragment.class);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Pager adapter for the store's three tabs, which the constructor builds in a fixed order: index,
 * rank, classify. Tab titles and icons start empty and are set from outside. getTabView builds a
 * custom tab view for each position from them and caches it.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormelin.reader.fragment.StoreClassifyFragment;
import com.tormelin.reader.fragment.StoreIndexFragment;
import com.tormelin.reader.fragment.StoreRankFragment;
import com.jr.changduxiaoshuo.R;

import java.util.ArrayList;

public class StorePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private SparseArray<View> tabViews = new SparseArray<>();

    private int[] tabIcons = new int[0];
    private String[] tabTitles = new String[0];
    private Context context;

    public StorePagerAdapter(final Context context, androidx.fragment.app.FragmentManager fm) {
        super(fm);
        fragments.add(StoreIndexFragment.instantiate(context, StoreIndexFragment.class.getCanonicalName()));
        fragments.add(StoreRankFragment.instantiate(context, StoreRankFragment.class.getCanonicalName()));
        fragments.add(StoreClassifyFragment.instantiate(context, StoreClassifyFragment.class.getCanonicalName()));
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the three fragments return null instead of throwing.
        return fragments.size() > position ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to an empty title when setTabTitles was not called or its array is too short.
        return position < tabTitles.length ? tabTitles[position] : "";
    }

    /**
     * Each view is cached per position, so the first call fixes its icon and title. setTabIcons
     * and setTabTitles must therefore run before it, and later changes do not reach cached views.
     * tabIcons needs an entry at position, because it is indexed without a bounds check.
     */
    public View getTabView(int position) {
        View view = tabViews.get(position);
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.main_tab_item_layout, null);
            ImageView ivIcon = layout.findViewById(butterknife.R.id.icon);
            ivIcon.setImageResource(tabIcons[position]);
            TextView titleTxt = layout.findViewById(butterknife.R.id.title);
            titleTxt.setText(getPageTitle(position));
            view = layout;
            tabViews.put(position, layout);
        }
        return view;
    }

    public void setTabIcons(int[] tabIcons) {
        this.tabIcons = tabIcons;
    }

    public void setTabTitles(String[] tabTitles) {
        this.tabTitles = tabTitles;
    }
}

/*
 * Pages fragments for a finder screen. The constructor always adds a single credit-center
 * fragment, so the pager shows one page. Titles come from setTitles, and any position without a
 * title gets an empty string.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tormelin.reader.fragment.CreditCenterFragment;

import java.util.ArrayList;

public class FinderTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {


    public FinderTabAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
        super(fm);
        // The only fragment is created here, which is why getCount returns 1.
        fragments.add(CreditCenterFragment.instantiate(context,CreditCenterFragment.class.getCanonicalName()));
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        // Positions past the list return null instead of throwing.
        return fragments.size()> i ? fragments.get(i) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Until setTitles is called, the title array is empty, so every title is "".
        return position < titles.length ? titles[position] : "";
    }

    public void setPageIds(int[] ids) {
        pageIds = ids;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    private String[] titles = {};
    private int[] pageIds = {};
    private SparseArray<View> views = new SparseArray<>();
    private Context context;

    private ArrayList<Fragment> fragments = new ArrayList<>();


}

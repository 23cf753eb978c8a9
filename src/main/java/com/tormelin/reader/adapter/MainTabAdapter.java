/*
 * Supplies the main screen's tab fragments and tab views to a pager. It runs in one of two modes:
 * basic, with 4 tabs, or extended, with 5 tabs, where NoneFragment sits at index 2. Fragments are
 * created by reflection and cached by position, and tab views are cached the same way.
 * switchToExtended replaces the titles and icons, clears both caches and notifies the pager.
 * getItemPosition then reports the old fragments as gone, so the pager rebuilds every page. Icons
 * and titles must be set before createTabView is called.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormelin.changeskin.SkinManager;
import com.tormelin.reader.fragment.CreditCenterFragment;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.fragment.NoneFragment;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.reader.fragment.StoreFragment;
import com.jr.changduxiaoshuo.R;

import java.lang.reflect.InvocationTargetException;

public class MainTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private SparseArray<Fragment> fragmentCache;
    private SparseArray<View> viewCache;
    private int[] iconResIds = new int[0];
    private String[] tagNames = new String[0];
    private String[] titles = new String[0];
    private Context context;

    /**
     * The extended array has 5 classes and the basic one has 4. Because NoneFragment is inserted
     * at index 2, every tab after it moves one position later in extended mode.
     */
    Class<Fragment>[] extendedTabClasses = new Class[]{ShelfFragment.class, StoreFragment.class, NoneFragment.class, CreditCenterFragment.class, MyFragment.class};
    Class<Fragment>[] basicTabClasses = new Class[]{ShelfFragment.class, StoreFragment.class, CreditCenterFragment.class, MyFragment.class};

    private boolean extended = false;

    public MainTabAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
        super(fm);
        fragmentCache = new SparseArray<>();
        viewCache = new SparseArray<>();
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        // A fragment is created at most once per position and then cached. If construction fails,
        // ret stays null and is not cached, so the next call tries again.
        Fragment ret = fragmentCache.get(i);
        if (ret == null) {
            Class<Fragment>[] cs = extended ? extendedTabClasses : basicTabClasses;
            try {
                try {
                    // Each fragment class needs a public no-argument constructor for this call to
                    // succeed.
                    ret = cs[i].getConstructor().newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                if(ret != null){
                    fragmentCache.put(i, ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // Ids differ between modes so fragments of the other mode are not reused by position.
        return extended ? basicTabClasses.length + position : position;
    }

    @Override
    public int getItemPosition(Object object) {
        // SparseArray matches values by identity. A fragment dropped by a cache clear is not
        // found, returns POSITION_NONE, and the pager then removes it.
        int index = fragmentCache.indexOfValue((Fragment) object);
        return index >= 0 ? fragmentCache.keyAt(index) : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return extended ? extendedTabClasses.length : basicTabClasses.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.length ? titles[position] : "";
    }

    public View createTabView(int pos) {
        // Tab views are built once per position. Later calls return the cached view unless
        // switchToExtended has cleared the cache.
        View tabView = viewCache.get(pos);
        if (tabView == null) {
            tabView = LayoutInflater.from(context).inflate(R.layout.main_tab_item_layout, null);
            ImageView view = tabView.findViewById(butterknife.R.id.icon);
            try {
                view.setImageResource(iconResIds[pos]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A tag is attached only when the tag array reaches this position. setIcons keeps the
            // tag array in step with the icons.
            if (tagNames != null && tagNames.length > pos) {
                view.setTag(tagNames[pos]);
            }

            TextView textView = tabView.findViewById(R.id.tab_title);
            textView.setText(getPageTitle(pos));

            viewCache.put(pos, tabView);

            // The skin is applied only when a view is first built. Cached views keep the skin they
            // had at that point.
            SkinManager.getInstance().applySkin(tabView);
        }
        // This check runs on every call, whether the view is cached or new. A tab whose icon id is
        // zero or less is hidden but still keeps its slot in the layout.
        if (iconResIds[pos] <= 0) {
            tabView.setVisibility(View.INVISIBLE);
        }
        return tabView;
    }

    public void setIcons(int[] iconResIds, String[] tagNames) {
        this.iconResIds = iconResIds;
        // Tag names are accepted only when they pair one-to-one with the icons. Otherwise the
        // previous tag array stays in place.
        if (tagNames != null && tagNames.length == iconResIds.length) {
            this.tagNames = tagNames;
        }
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public Fragment getFragment(int position) {
        return getItem(position);
    }

    public void switchToExtended(int[] iconResIds, String[] tagNames, String[] titles) {
        // The order matters: the mode, titles and icons change before the caches are cleared and
        // the pager is notified, so every view rebuilt afterwards uses the new arrays and the new
        // count. No method switches back to basic mode.
        extended = true;
        setTitles(titles);
        setIcons(iconResIds, tagNames);
        fragmentCache.clear();
        viewCache.clear();
        notifyDataSetChanged();
    }

    public boolean isExtended() {
        return extended;
    }

}

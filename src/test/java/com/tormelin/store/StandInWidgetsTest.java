/*
 * Two Robolectric tests drive the tab strip and banner widgets the store screens use, with no app
 * code or server. The first builds a three-page ViewPager and a MagicIndicator whose
 * CommonNavigator makes one coloured title per page. It binds the two with ViewPagerHelper,
 * selects a page and reads the title colours back. The second gives a ConvenientBanner two strings
 * and a holder that writes each string into a list-item TextView. It then checks the page count,
 * the position the click callback reports, and that turning stays on.
 */
package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The store screens' tab strip (MagicIndicator stand-in) follows the pager; the banner shows its pages. */
@RunWith(RobolectricTestRunner.class)
public class StandInWidgetsTest {

    @Test
    public void tabTitlesFollowThePager() {
        // setup() takes the activity through create, start and resume, so views given to
        // setContentView are attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] titles = {"Picks", "Ranks", "Categories"};
        ViewPager pager = new ViewPager(activity);
        // Each page is a bare View added to the container and returned as its own key, so
        // isViewFromObject compares by identity and destroyItem removes the key directly.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        MagicIndicator indicator = new MagicIndicator(activity);
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView v = new SimplePagerTitleView(context);
                // The assertions below compare against these two colours: BLACK marks the selected
                // title and GRAY every other one.
                v.setNormalColor(Color.GRAY);
                v.setSelectedColor(Color.BLACK);
                v.setText(titles[index]);
                return v;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return new LinePagerIndicator(context);
            }
        });
        indicator.setNavigator(navigator);
        FrameLayout root = new FrameLayout(activity);
        root.addView(indicator);
        root.addView(pager);
        activity.setContentView(root);
        // Binding comes after the navigator is set and both views are in the window, so the
        // pager's later selection reaches titles the navigator has already built.
        ViewPagerHelper.bind(indicator, pager);

        // No looper idling follows, so the colours must change from the selection callback this
        // call sends, not from a later layout pass.
        pager.setCurrentItem(2);

        assertEquals(Color.BLACK, ((TextView) navigator.getPagerTitleView(2)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) navigator.getPagerTitleView(0)).getCurrentTextColor());
        assertEquals("Categories", ((TextView) navigator.getPagerTitleView(2)).getText().toString());
    }

    @Test
    public void bannerShowsItsPagesAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConvenientBanner<String> banner = new ConvenientBanner<>(activity);
        activity.setContentView(banner);
        // A one-element array lets the click lambda store the position, because a plain local
        // would have to be effectively final; -1 means no click yet.
        final int[] clicked = {-1};
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return new Holder<String>(itemView) {
                    @Override
                    protected void initView(View itemView) {
                    }

                    @Override
                    public void updateUI(String data) {
                        ((TextView) itemView).setText(data);
                    }
                };
            }

            @Override
            public int getLayoutId() {
                // This platform layout's root is a single TextView, which is why updateUI can cast
                // itemView directly and initView has nothing to find.
                return android.R.layout.simple_list_item_1;
            }
        }, Arrays.asList("First", "Second")).setOnItemClickListener(position -> clicked[0] = position);
        // The interval is 3000 ms, and idle() below only runs what is due now, so no page turn
        // happens before the assertions; they check only that turning is on.
        banner.startTurning(3000L);

        shadowOf(Looper.getMainLooper()).idle();
        // The banner's first child is read as its ViewPager; with two data strings its adapter
        // must report exactly two pages, and a click on the first page's view must report position
        // 0.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals(0, clicked[0]);
        assertEquals(true, banner.isTurning());
    }
}

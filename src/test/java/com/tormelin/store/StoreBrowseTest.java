package com.tormelin.store;

import static com.tormelin.store.StoreScreensTest.bindAll;
import static com.tormelin.store.StoreScreensTest.settle;
import static com.tormelin.store.StoreScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store tab's rank and category pages, and the book list a category opens. */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest extends StoreJobsBase {
    /** Opens the store tab on the given page (0 picks, 1 ranks, 2 categories), as a tap on its tab title does. */
    static MainActivity storePage(int page) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.selectBookStoreTab();
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.store_tab).getRootView().findViewById(R.id.pager);
        pager.setCurrentItem(page);
        settle();
        return main;
    }

    static String allTexts(RecyclerView list) {
        String all = "";
        for (View row : bindAll(list)) {
            all += texts(row) + "\n";
        }
        return all;
    }

    @Test
    public void ranksShowTheRankBooksAndAnotherRankPicked() throws Exception {
        MainActivity main = storePage(1);
        RecyclerView list = main.findViewById(R.id.store_rank_list);
        String mostRead = allTexts(list);
        assertTrue(mostRead, mostRead.startsWith("The Lantern Road"));
        main.findViewById(R.id.rank_type_choice).performClick();
        PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView ranks = pop.getContentView().findViewById(R.id.rank_list);
        bindAll(ranks).get(1).performClick();
        settle();
        assertEquals("Top Rated", ((android.widget.TextView) main.findViewById(R.id.rank_type_choice)).getText().toString());
        assertEquals("sorted by score", ((android.widget.TextView) main.findViewById(R.id.rank_type_name)).getText().toString());
        assertTrue(allTexts(list), allTexts(list).contains("Orbit of Quiet Stars"));
    }

    @Test
    public void aCategoryOpensItsBookList() throws Exception {
        MainActivity main = storePage(2);
        RecyclerView categories = main.findViewById(R.id.item_list);
        assertEquals("Worlds", ((android.widget.TextView) main.findViewById(R.id.tab_1)).getText().toString());
        main.findViewById(R.id.tab_2).performClick();
        bindAll(categories).get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());

        BookListActivity books = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        settle();
        String all = allTexts((RecyclerView) books.findViewById(R.id.book_list_view));
        assertTrue(all, all.contains("The Tea House Detective"));
        assertTrue(all, !all.contains("Salt and Iron"));
    }
}

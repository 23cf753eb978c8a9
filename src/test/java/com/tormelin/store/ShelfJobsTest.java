package com.tormelin.store;

import static com.tormelin.store.StoreScreensTest.bindAll;
import static com.tormelin.store.StoreScreensTest.settle;
import static com.tormelin.store.StoreScreensTest.shelfOnServer;
import static com.tormelin.store.StoreScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.ReadHistoryActivity;
import com.tormelin.reader.activity.ShelfChangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shelf tab's menu: deleting a book through ShelfChangeActivity, and the reading history. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest extends StoreJobsBase {
    /** Opens MainActivity on the shelf tab and clicks the menu entry with the given id; returns the screen it starts. */
    static Intent fromShelfMenu(int entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.manager_btn_black).performClick();
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void deletingABookThroughShelfChangeTakesItOffTheServerShelf() throws Exception {
        assertTrue(shelfOnServer().contains("10001"));
        Intent intent = fromShelfMenu(R.id.to_charge_shelf);
        assertEquals(ShelfChangeActivity.class.getName(), intent.getComponent().getClassName());

        ShelfChangeActivity change = Robolectric.buildActivity(ShelfChangeActivity.class, intent).setup().get();
        settle();
        RecyclerView list = change.findViewById(R.id.book_list);
        View first = null;
        for (View row : bindAll(list)) {
            if (texts(row).contains("The Lantern Road")) {
                first = row;
            }
        }
        first.findViewById(R.id.main_group).performClick();
        change.findViewById(R.id.del_book).performClick();
        settle(); // butterknife takes one click per frame
        change.findViewById(R.id.del_confirm).performClick();
        settle();
        assertFalse(shelfOnServer().contains("10001"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void readingHistoryListsTheBooksReadAndDeletesOne() throws Exception {
        // the reader asks for a book's contents (1007) when it opens it: the server keeps that as reading history
        com.tormelin.commonlib.net.UrlBuilder read = new com.tormelin.commonlib.net.UrlBuilder(false);
        read.putParam("BookId", "10002");
        new java.net.URL(read.buildUrlWithAction(1007)).openStream().close();
        Intent intent = fromShelfMenu(R.id.to_view_history);
        assertEquals(ReadHistoryActivity.class.getName(), intent.getComponent().getClassName());

        ReadHistoryActivity history = Robolectric.buildActivity(ReadHistoryActivity.class, intent).setup().get();
        settle();
        RecyclerView list = history.findViewById(R.id.read_history);
        View row = bindAll(list).get(0);
        assertTrue(texts(row), texts(row).contains("Salt and Iron"));
        row.findViewById(R.id.del_history).performClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(onServer(8102).contains("10002"));
    }

    static String onServer(int action) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(new com.tormelin.commonlib.net.UrlBuilder(false).buildUrlWithAction(action)).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}

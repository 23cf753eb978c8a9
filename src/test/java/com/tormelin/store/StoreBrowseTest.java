/*
 * Drives the store tab of MainActivity under Robolectric with native graphics rendering. Each test
 * reaches the store through StorePath.store(), switches pages by tapping text or views through
 * Sight, and checks rendered rows, label texts or, in one case, a screen pixel. Sight.shot
 * produces an image file at named steps, which the divider test decodes. The category tests follow
 * the tap into BookListActivity with StorePath.follow and check either its single listed book or
 * its "No data" state.
 */
package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The store tab's rank and category pages, and the book list a category opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreBrowseTest extends StoreJobsBase {
    @Test
    public void ranksShowTheRankBooksAndAnotherRankPicked() throws Exception {
        MainActivity main = StorePath.store();
        Sight.tapText("Ranks");
        Sight.shot("store-ranks");
        RecyclerView list = main.findViewById(R.id.store_rank_list);
        assertNotNull(Sight.findText(Sight.row(list, 0), "The Lantern Road"));
        assertNotNull(Sight.findText(Sight.row(list, 0), "A courier carries a lantern"));

        // Tapping the rank type label opens a PopupWindow, and the Robolectric application shadow
        // hands back the most recently shown one.
        Sight.tap(main.findViewById(R.id.rank_type_choice));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Sight.shot("store-rank-choice");
        // Row index 1 of the popup's list is the second rank type, which the next two assertions
        // expect to be "Top Rated".
        Sight.tap(Sight.row((RecyclerView) pop.getContentView().findViewById(R.id.rank_list), 1));
        assertEquals("Top Rated", ((TextView) main.findViewById(R.id.rank_type_choice)).getText().toString());
        // The rank's explanation line changes together with the chosen label.
        assertEquals("sorted by score", ((TextView) main.findViewById(R.id.rank_type_name)).getText().toString());
        assertNotNull(Sight.findText(Sight.row(list, 1), "Orbit of Quiet Stars"));
    }

    @Test
    public void rankRowsAreParted() throws Exception {
        MainActivity main = StorePath.store();
        Sight.tapText("Ranks");
        RecyclerView list = main.findViewById(R.id.store_rank_list);
        // two rows shown
        Sight.row(list, 1);
        View first = Sight.row(list, 0);
        // the gap under the first row shows the grey divider, not the list's background
        android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeFile(Sight.shot("store-ranks-divider").getPath());
        int[] at = new int[2];
        // Screen coordinates are used, so the sample point matches the bitmap only if the shot
        // starts at the screen's top-left corner.
        first.getLocationOnScreen(at);
        int gray = main.getResources().getColor(R.color.uniform_gray_color);
        // The sample is taken at the row's horizontal centre, 2 px below its bottom edge; for a
        // row at (0, 300) sized 720x200 that is pixel (360, 502). Hex strings make a colour
        // mismatch readable in the failure message.
        assertEquals(Integer.toHexString(gray), Integer.toHexString(shot.getPixel(at[0] + first.getWidth() / 2, at[1] + first.getHeight() + 2)));
    }

    @Test
    public void aCategoryOpensItsBookList() throws Exception {
        MainActivity main = StorePath.store();
        Sight.tapText("Categories");
        Sight.shot("store-categories");
        // The first tab is checked before switching, so the test also proves the group tabs are
        // labelled.
        assertEquals("Worlds", ((TextView) main.findViewById(R.id.tab_1)).getText().toString());
        Sight.tap(main.findViewById(R.id.tab_2));
        RecyclerView categories = main.findViewById(R.id.item_list);
        // A non-null drawable shows that the category's cover image was loaded into the row.
        assertNotNull(((ImageView) Sight.row(categories, 0).findViewById(R.id.cover)).getDrawable());
        Sight.tap(Sight.row(categories, 0));

        BookListActivity books = StorePath.follow(main, BookListActivity.class);
        Sight.shot("book-list");
        RecyclerView list = books.findViewById(R.id.book_list_view);
        assertNotNull(Sight.findText(Sight.row(list, 0), "The Tea House Detective"));
        assertNotNull(Sight.findText(Sight.row(list, 0), "8.4 points"));
        // Exactly one book, with no "No data" text, means the list is not padded and not also
        // showing its empty state.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(Sight.findText(books.getWindow().getDecorView(), "No data"));
    }

    @Test
    public void aCategoryWithoutBooksShowsItsEmptyState() throws Exception {
        MainActivity main = StorePath.store();
        Sight.tapText("Categories");
        Sight.tap(main.findViewById(R.id.tab_2));
        // Row index 1 of the second tab is the category that this test expects to have no books.
        Sight.tap(Sight.row((RecyclerView) main.findViewById(R.id.item_list), 1));

        BookListActivity books = StorePath.follow(main, BookListActivity.class);
        Sight.shot("book-list-empty");
        assertNotNull(Sight.findText(books.getWindow().getDecorView(), "No data"));
    }
}

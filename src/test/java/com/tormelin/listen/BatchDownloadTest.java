/*
 * Exercises the batch-download popup on a book's detail page against the ContentServer that
 * ListenJobsBase starts. The popup is opened, closed and reopened. Its auto-subscribe switch is
 * toggled, and the view and the server's purchase record must agree. The grid's selection must be
 * single. Finally the test buys and waits for the reader to start. The coins spent, a chapter file
 * on storage and the started activity are all read back afterwards.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.pop.ChapterBatchBuyPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Store -> book -> batch download (40079 options, 40081 download): the chosen chapters are bought
 * with coins at the content server, their texts end up under /download/<bookId>/ and the reader opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchDownloadTest extends ListenJobsBase {
    @Test
    public void batchDownloadFromTheDetailPageStoresTheChaptersAndOpensTheReader() throws Exception {
        // Opens the book at store position 0; its files are expected under /download/10001.
        BookDetail2Activity detail = ShareBookTest.openBook(0);
        File dir = new File(StoragePaths.toFullPath("/download/10001"));
        // The balance is read before buying, to compare with the balance after.
        int money = server.getPurchases().getMoney();
        Sight.tap(detail.findViewById(R.id.batch_rl));
        // batchBuyPop is a private field, read by reflection; it is expected to exist once the tap
        // has opened the popup.
        ChapterBatchBuyPop pop = ReflectionHelpers.getField(detail, "batchBuyPop");
        assertNotNull(pop);
        Sight.shot("batch-download");
        // its close closes it; opened again, its auto-subscribe switch turns on and off at the server
        Sight.tap(pop.getContentView().findViewById(R.id.close));
        assertFalse(pop.isShowing());
        Sight.tap(detail.findViewById(R.id.batch_rl));
        // Read again after reopening rather than reusing the earlier reference.
        pop = ReflectionHelpers.getField(detail, "batchBuyPop");
        android.view.View autoBuy = pop.getContentView().findViewById(R.id.auto_buy_new_chapter);
        Sight.tap(autoBuy);
        Sight.shot("batch-download-auto-buy");
        // The switch's selected state and the server's auto-buy flag for 10001 must flip together,
        // on and then off.
        assertTrue(autoBuy.isSelected() && server.getPurchases().isAutoBuy("10001"));
        Sight.tap(autoBuy);
        assertFalse(autoBuy.isSelected() || server.getPurchases().isAutoBuy("10001"));
        GridView grid = pop.getContentView().findViewById(R.id.batch_item_list);
        // the chosen cell ("all", then "10") is marked as the grid lays it out, the other not
        for (int chosen : new int[]{1, 0}) {
            // Index 1 first and then 0, which shows that the selection moves to the new cell
            // rather than adding to the old one.
            Sight.tap(grid.getChildAt(chosen));
            Sight.shot("batch-download-chosen-" + chosen);
            for (int i = 0; i < grid.getChildCount(); i++) {
                assertEquals(i == chosen, grid.getChildAt(i).findViewById(R.id.main_group).isSelected());
            }
        }
        Sight.tap(pop.getContentView().findViewById(R.id.buy));
        Intent reader = null;
        // The purchase and download finish asynchronously, so the test settles up to 10 times
        // until a started activity is recorded.
        for (int i = 0; i < 10 && reader == null; i++) {
            Sight.settle();
            reader = shadowOf(detail).getNextStartedActivity();
        }

        assertFalse(pop.isShowing());
        // Exactly 10 coins leave the balance for this batch.
        assertEquals(money - 10, server.getPurchases().getMoney());
        // the batch starts at the reading record's chapter (the first without one) and takes the paid third
        assertTrue(new File(dir, "Chapter 3.txt").length() > 0);
        assertNotNull("the reader opens", reader);
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
    }
}

package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.pop.ChapterBatchBuyPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Store -> book -> batch download (40079 options, 40081 download): the chosen chapters are bought
 * with coins at the content server and their texts end up under /download/<bookId>/.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest extends ListenJobsBase {
    @Test
    public void batchDownloadFromTheDetailPageStoresTheChapters() throws Exception {
        BookDetail2Activity detail = ShareBookTest.openBook(0);

        File dir = new File(StoragePaths.toFullPath("/download/10001"));
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
            f.delete();
        }
        int money = server.getPurchases().getMoney();
        detail.findViewById(R.id.batch_rl).performClick();
        ShareBookTest.settle();
        ChapterBatchBuyPop pop = ReflectionHelpers.getField(detail, "batchBuyPop");
        assertNotNull(pop);
        GridView grid = pop.getContentView().findViewById(R.id.batch_item_list);
        grid.performItemClick(null, 0, 0);
        pop.getContentView().findViewById(R.id.buy).performClick();
        for (int i = 0; i < 10 && pop.isShowing(); i++) {
            ShareBookTest.settle();
        }

        assertFalse(pop.isShowing());
        assertEquals(money - 10, server.getPurchases().getMoney());
        // the batch starts at the reading record's chapter (the first without one) and takes the paid third
        assertTrue(new File(dir, "Chapter 3.txt").length() > 0);
    }
}

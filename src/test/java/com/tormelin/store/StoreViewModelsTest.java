package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.tormelin.beandata.shelf.ReadingHistoryItem;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.viewmodel.ReadingHistoryViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The store screens' view models against the content-server stand-in: the reading history. The
 * store home, ranks, categories, tipping and the fans rank are taken by the user's path in
 * StoreScreensTest, StoreBrowseTest and ReadEndJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreViewModelsTest extends StoreJobsBase {

    /** Runs the main looper until the live data holds a value. */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void openedBookShowsInTheReadingHistory() throws Exception {
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("BookId", "10003");
        new java.net.URL(builder.buildUrlWithAction(1007)).openStream().close();

        ReadingHistoryViewModel model = new ReadingHistoryViewModel();
        model.loadHistory();
        List<ReadingHistoryItem> items = await(model.getReadingHistoryData());
        assertEquals("10003", items.get(0).bookId);
    }
}

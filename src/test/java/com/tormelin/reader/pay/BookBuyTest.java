package com.tormelin.reader.pay;

import static com.tormelin.reader.pay.PayScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.store.StorePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Buying the whole book from its detail page with the app's coins (batch buying there: BatchDownloadTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookBuyTest extends PayJobsBase {
    /** The start, the Store tab, a featured book tapped: its detail page. */
    public static BookDetail2Activity openFeaturedBook(int position) throws Exception {
        return StorePath.detail(position);
    }

    private static PopupWindow popupAfterTap(View view) throws Exception {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Sight.tap(view);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != before && popup.isShowing());
        return popup;
    }

    @Test
    public void fullBookFromTheDetailPage() throws Exception {
        int before = server.getPurchases().getMoney();
        BookDetail2Activity detail = openFeaturedBook(2);
        await(() -> detail.findViewById(R.id.batch_rl).getVisibility() == View.VISIBLE);
        PopupWindow fullBook = popupAfterTap(detail.findViewById(R.id.batch_rl)); // the top bar's "Batch download"
        Sight.shot("pay-whole-book");
        Sight.tap(fullBook.getContentView().findViewById(R.id.confirm_buy));
        await(() -> server.getPurchases().isBought("1000203"));
        assertTrue(server.getPurchases().isBought("1000203"));
        assertEquals(before - 10, server.getPurchases().getMoney());
    }
}

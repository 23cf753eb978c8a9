/*
 * Drives a whole-book purchase through the app's screens against the class's content server: the
 * Store tab, a featured book's detail page, the batch bar's pop-up and its confirm, then the Mine
 * tab's balance. The server's purchase record is both the setup (a balance of 30) and the check
 * (chapter 1000203 bought, 20 left), so coins are read from the server as well as from the screen.
 */
package com.tormelin.reader.pay;

import static com.tormelin.reader.pay.PayScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.store.StorePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Buying the whole book from its detail page with the app's coins, and the balance Mine shows after (batch buying there: BatchDownloadTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookBuyTest extends PayJobsBase {
    /** The start, the Store tab, a featured book tapped: its detail page. */
    public static BookDetail2Activity openFeaturedBook(int position) throws Exception {
        return StorePath.detail(position);
    }

    /**
     * Returns the pop-up the tap opened. The latest popup is read before the tap so that one left
     * from an earlier step can't pass for the new one, and the test fails if nothing new appears
     * or it isn't showing.
     */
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
        server.getPurchases().setMoney(30); // what chapters bought before left
        MainActivity main = StorePath.store();
        BookDetail2Activity detail = StorePath.featured(main, 2);
        await(() -> detail.findViewById(R.id.batch_rl).getVisibility() == View.VISIBLE);
        PopupWindow fullBook = popupAfterTap(detail.findViewById(R.id.batch_rl)); // the top bar's "Batch download"
        Sight.shot("pay-whole-book");
        // the pop's balance is the one the purchase charges from
        assertEquals("30", ((TextView) fullBook.getContentView().findViewById(R.id.account_money)).getText().toString());
        Sight.tap(fullBook.getContentView().findViewById(R.id.confirm_buy));
        // 30 going to 20 means this purchase charges 10 coins. await returns quietly when its
        // rounds run out, so the asserts after it are what fail the test.
        await(() -> server.getPurchases().isBought("1000203"));
        assertTrue(server.getPurchases().isBought("1000203"));
        assertEquals(20, server.getPurchases().getMoney());

        // Mine's Coins show what is left
        detail.onBackPressed();
        StorePath.closed(detail);
        Sight.tapText("Mine");
        // The Mine page is found among the main screen's fragments by its type, not by position;
        // get() throws if no MyFragment is attached yet.
        TextView coins = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment)
                .findFirst().get().getView().findViewById(R.id.money);
        await(() -> coins.getText().toString().equals("20"));
        assertEquals("20", coins.getText().toString());
        Sight.shot("pay-mine-coins");
    }
}

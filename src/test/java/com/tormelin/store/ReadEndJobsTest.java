/*
 * Reaches the book end page through the same command call the reader makes, then checks its
 * recommendations, the reader launch, a refresh with the server unreachable and sharing. A
 * separate test tips from the detail page and then reads the fans rank. Coin balances are read
 * from the fake server's purchases before and after each tip, so every check is relative to the
 * starting balance.
 */
package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.FansRankActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.ReadEndActivity;
import com.tormelin.reader.activity.RewardChapterActivity;
import com.tormelin.reader.pay.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The book end page with its recommendations, tipping the author from the detail page, and the book's fans rank. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadEndJobsTest extends StoreJobsBase {
    /** The end page of The Lantern Road, opened by the command the reader sends at the end of a book (10007). */
    static ReadEndActivity endPage() throws Exception {
        MainActivity main = StorePath.store();
        // The Chooser carries the screen to start from and the book id; because main starts the
        // end page, follow looks among main's started screens.
        Chooser chooser = new Chooser();
        chooser.activity = main;
        chooser.value = "10001";
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10007, chooser);
        return StorePath.follow(main, ReadEndActivity.class);
    }

    @Test
    public void theEndPageRecommendsTheCategorysOtherBooksAndOpensTipping() throws Exception {
        ReadEndActivity end = endPage();
        Sight.shot("read-end");
        View page = end.getWindow().getDecorView();
        assertNotNull(Sight.findText(page, "Mira Hale"));
        View recommended = Sight.row((RecyclerView) end.findViewById(R.id.book_list), 0);
        assertNotNull(Sight.findText(recommended, "Salt and Iron"));
        // the recommended book opens in the reader
        Sight.tap(recommended);
        // The reader may be started only after more settling, so up to ten settles are tried,
        // stopping at the first started intent.
        Intent reader = null;
        for (int i = 0; i < 10 && reader == null; i++) {
            Sight.settle();
            reader = shadowOf(end).getNextStartedActivity();
        }
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        // The recommended book, "10002", differs from the ended book, "10001".
        assertEquals("10002", reader.getStringExtra("bookId"));
        Sight.tap(end.findViewById(R.id.do_add_chapter));
        StorePath.follow(end, RewardChapterActivity.class);
    }

    @Test
    public void aRefreshWithoutConnectionKeepsTheBooksAndTheShareButton() throws Exception {
        ReadEndActivity end = endPage();
        // the connection is lost: "refresh" finds no server
        com.tormelin.commonlib.net.UrlBuilder.setBaseUrl("http://127.0.0.1:1/api.aspx");
        View refresh = end.findViewById(R.id.refresh);
        Sight.scrollTo(refresh);
        Sight.tap(refresh);
        Sight.shot("read-end-refresh-offline");
        assertNotNull(Sight.findText(Sight.row((RecyclerView) end.findViewById(R.id.book_list), 0), "Salt and Iron"));
        ViewGroup right = end.findViewById(com.tormelin.imageviewlib.R.id.rightCustomPanel);
        // The share button is the first child of the title bar's right panel; tapping it starts a
        // chooser whose EXTRA_INTENT holds the send intent with the shared text.
        Sight.tap(right.getChildAt(0));
        Intent chooser = shadowOf(end).getNextStartedActivity();
        assertNotNull("the share sheet opens", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is built from the test server's base URL plus "books/10001", not from
        // the unreachable base URL set above.
        assertEquals(server.getBaseUrl() + "books/10001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tippingTheAuthorFromTheDetailPagePutsTheReaderOnTheFansRank() throws Exception {
        BookDetail2Activity detail = StorePath.detail(0);
        View tip = detail.findViewById(R.id.reward_group);
        Sight.scrollTo(tip);
        Sight.tap(tip);
        RewardChapterActivity reward = StorePath.follow(detail, RewardChapterActivity.class);
        // Balance before tipping; the first amount costs exactly 100 coins, so after it the
        // balance must be money - 100.
        int money = server.getPurchases().getMoney();
        GridView amounts = reward.findViewById(R.id.reward_list);
        Sight.tap(amounts.getChildAt(0));
        View doReward = reward.findViewById(R.id.do_reward);
        Sight.scrollTo(doReward);
        Sight.shot("reward");
        Sight.tap(doReward);
        assertEquals(money - 100, server.getPurchases().getMoney());
        Sight.settle(); // the tip page asks for its numbers again
        Sight.shot("reward-tipped");
        assertNotNull(Sight.findText(reward.findViewById(R.id.dashang_datails_info), "Tipped 100 coins"));

        // more coins than are left: the recharge dialog
        Sight.tap(amounts.getChildAt(1));
        Sight.scrollTo(doReward);
        Sight.tap(doReward);
        Dialog recharge = ShadowDialog.getLatestDialog();
        Sight.shot("reward-recharge");
        assertTrue(recharge.isShowing());
        assertNotNull(Sight.findText(recharge.findViewById(R.id.content), "Not enough coins"));
        Sight.tap(recharge.findViewById(R.id.button2));
        // The dialog's button2 starts RechargeActivity; only the started intent is checked, the
        // screen is never built.
        assertEquals(RechargeActivity.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());
        assertEquals(money - 100, server.getPurchases().getMoney());
        // Back closes the tip page, so the detail page is in front again before the fans group is
        // tapped.
        reward.onBackPressed();
        StorePath.closed(reward);

        View fansGroup = detail.findViewById(R.id.fans_group);
        Sight.scrollTo(fansGroup);
        Sight.tap(fansGroup);
        FansRankActivity fans = StorePath.follow(detail, FansRankActivity.class);
        Sight.shot("fans-rank");
        View page = fans.getWindow().getDecorView();
        // The 100 coins tipped show as 100 fans points, and the list's first row names the reader.
        assertNotNull(Sight.findText(page, "100 fans points"));
        assertNotNull(Sight.findText(Sight.row((RecyclerView) fans.findViewById(R.id.fans_list), 0), "Reader"));
    }
}

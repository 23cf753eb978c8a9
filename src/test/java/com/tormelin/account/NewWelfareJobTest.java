/*
 * Walks the new-user welfare page opened from MainActivity's new_welfare icon against the
 * ContentServer. Taking the gift must add 100 to the server's purchase balance, and today's task
 * must add 20 credits. A reward's detail popup must open and close. Tapping a cover must update
 * the selected book's name and shelf label. coversShown orders the pager's visible covers from
 * left to right, so the third can be tapped by index. Read now must open that book in
 * TextViewerActivity, and the categories list must include Fantasy.
 */
package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.NewWelfareActivity;
import com.tormelin.reader.pop.WelfareInfoPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import contentserver.ContentServer;

/**
 * New-user welfare (the start's new_welfare icon): the whole page shows (the gift, the seven-day
 * tasks and their rewards' details, the book with its category and state, the categories); the gift and
 * today's task are taken; a shelf book reads as on the shelf, a tap on a cover shows its book, Read now opens the reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewWelfareJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    /** The covers of the books pager's pages drawn (not faded out) inside the screen, from the left. */
    private static List<View> coversShown(ViewGroup pager) {
        List<View> covers = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page counts when its alpha is above 0 and part of its cover is on screen, so pages
            // faded to 0 are left out.
            if (pager.getChildAt(i).getAlpha() > 0
                    && pager.getChildAt(i).findViewById(R.id.book_img).getGlobalVisibleRect(new Rect())) {
                covers.add(pager.getChildAt(i).findViewById(R.id.book_img));
            }
        }
        // Sorts by the left edge of each visible rect. Lefts of 790, 10 and 400 come out as 10,
        // 400, 790, so index 0 is the leftmost cover.
        covers.sort(Comparator.comparingInt(v -> {
            Rect shown = new Rect();
            v.getGlobalVisibleRect(shown);
            return shown.left;
        }));
        return covers;
    }

    @Test
    public void wholePageShowsAndTodaysTaskIsTaken() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        NewWelfareActivity page = StandIn.tapTo(main, main.findViewById(R.id.new_welfare), NewWelfareActivity.class);
        Sight.shot("new_welfare_top");
        assertEquals("100 coins", ((TextView) page.findViewById(R.id.gift_title)).getText().toString());
        // Balance before the gift, so the check below holds whatever the account started with.
        int coins = server.getPurchases().getMoney();
        Sight.tap(page.findViewById(R.id.pick_gift));
        // Waits for the server to mark the gift taken before checking the balance.
        StandIn.await(() -> server.accounts.newUserGiftTaken());
        assertTrue(server.accounts.newUserGiftTaken());
        assertEquals("the gift's coins are those a chapter is bought with", coins + 100, server.getPurchases().getMoney());

        // Credits before today's task, which must add exactly 20.
        int credits = server.accounts.credits();
        // Found by its Take label inside the task pager.
        TextView take = Sight.findText(page.findViewById(R.id.task_pager), "Take");
        assertNotNull("today's task shows its Take button", take);
        Sight.scrollTo(take);
        Sight.tap(take);
        StandIn.await(() -> server.accounts.credits() > credits);
        assertEquals(credits + 20, server.accounts.credits());

        TextView daily = Sight.findText(page.findViewById(R.id.grid_welfare_item), "Daily reading");
        Sight.scrollTo(daily);
        Sight.tap(daily); // the reward's detail pop
        // The application's latest popup is the detail just opened.
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail instanceof WelfareInfoPopup && detail.isShowing());
        assertNotNull(Sight.findText(detail.getContentView(), "+20 credits a day"));
        Sight.shot("new_welfare_reward");
        // The popup's btn closes it.
        Sight.tap(detail.getContentView().findViewById(R.id.btn));
        assertFalse(detail.isShowing());

        TextView note = page.findViewById(R.id.book_note);
        Sight.scrollTo(note);
        List<View> covers = coversShown(page.findViewById(R.id.book_list));
        // More than two covers, so a third exists for the tap below.
        assertTrue("the books' covers show in the books pager", covers.size() > 2);
        // Category, state and length in thousands, joined by '•', e.g. Fantasy•Ongoing•120k.
        assertTrue(note.getText().toString(), note.getText().toString().matches("\\w+•(Ongoing|Finished)•\\d+k"));
        // the middle book, The Tea House Detective, is on the shelf
        TextView name = page.findViewById(R.id.book_name);
        TextView addShelf = page.findViewById(R.id.add_shelf);
        assertEquals("The Tea House Detective", name.getText().toString());
        assertEquals(page.getString(com.fenberen.pay.base.R.string.book_at_shelf), addShelf.getText().toString());
        Sight.shot("new_welfare_book");
        // a tap on the third cover shows its book, not on the shelf; Read now opens it in the reader
        Sight.tap(covers.get(2));
        // The tap moves the selection, so the same name and add_shelf views now describe the
        // tapped book.
        assertEquals("Salt and Iron", name.getText().toString());
        assertEquals(page.getString(com.fenberen.pay.base.R.string.add_book_shelf), addShelf.getText().toString());
        Sight.shot("new_welfare_book_tapped");
        // Read now opens the reader, whose page text is checked below.
        TextViewerActivity reader = StandIn.tapTo(page, page.findViewById(R.id.read_now), TextViewerActivity.class);
        String text = com.tormelin.bookread.text.ReaderJobsTest.pageText(reader);
        Sight.shot("new_welfare_read_now");
        assertTrue(text, text.contains("Ada's hammer rang out"));
        // The categories lie further down the page, so they are scrolled to first.
        Sight.scrollTo(page.findViewById(R.id.categories));
        assertNotNull(Sight.findText(page.findViewById(R.id.categories), "Fantasy"));
        Sight.shot("new_welfare_categories");
    }
}

package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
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

import contentserver.ContentServer;

/**
 * New-user welfare (the start's new_welfare icon): the whole page shows (the gift, the seven-day
 * tasks and their rewards' details, the book with its category and state, the categories); the gift and
 * today's task are taken.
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

    /** A page of the books pager that is drawn (not faded out) with its cover inside the screen. */
    private static boolean coverShown(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getAlpha() > 0
                    && pager.getChildAt(i).findViewById(R.id.book_img).getGlobalVisibleRect(new Rect())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wholePageShowsAndTodaysTaskIsTaken() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        NewWelfareActivity page = StandIn.tapTo(main, main.findViewById(R.id.new_welfare), NewWelfareActivity.class);
        Sight.shot("new_welfare_top");
        assertEquals("100 coins", ((TextView) page.findViewById(R.id.gift_title)).getText().toString());
        int coins = server.getPurchases().getMoney();
        Sight.tap(page.findViewById(R.id.pick_gift));
        StandIn.await(() -> server.accounts.newUserGiftTaken());
        assertTrue(server.accounts.newUserGiftTaken());
        assertEquals("the gift's coins are those a chapter is bought with", coins + 100, server.getPurchases().getMoney());

        int credits = server.accounts.credits();
        TextView take = Sight.findText(page.findViewById(R.id.task_pager), "Take");
        assertNotNull("today's task shows its Take button", take);
        Sight.scrollTo(take);
        Sight.tap(take);
        StandIn.await(() -> server.accounts.credits() > credits);
        assertEquals(credits + 20, server.accounts.credits());

        TextView daily = Sight.findText(page.findViewById(R.id.grid_welfare_item), "Daily reading");
        Sight.scrollTo(daily);
        Sight.tap(daily); // the reward's detail pop
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail instanceof WelfareInfoPopup && detail.isShowing());
        assertNotNull(Sight.findText(detail.getContentView(), "+20 credits a day"));
        Sight.shot("new_welfare_reward");
        Sight.tap(detail.getContentView().findViewById(R.id.btn));
        assertFalse(detail.isShowing());

        TextView note = page.findViewById(R.id.book_note);
        Sight.scrollTo(note);
        assertTrue("a book's cover shows in the books pager", coverShown(page.findViewById(R.id.book_list)));
        assertTrue(note.getText().toString(), note.getText().toString().matches("\\w+•(Ongoing|Finished)•\\d+k"));
        Sight.shot("new_welfare_book");
        Sight.scrollTo(page.findViewById(R.id.categories));
        assertNotNull(Sight.findText(page.findViewById(R.id.categories), "Fantasy"));
        Sight.shot("new_welfare_categories");
    }
}

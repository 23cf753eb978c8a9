package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.reader.fragment.CreditCenterFragment;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.reader.pop.WeekSignPop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;

import contentserver.ContentServer;

/** The welfare centre (MainActivity's Welfare tab) signs the user in once a day; the credits and the days in a row count. */
@RunWith(RobolectricTestRunner.class)
public class WelfareSignInJobTest {
    /**
     * Assigned at the top of every test; openWelfareCentre does not start it, so it must be set
     * first.
     */
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    /** The app started, its Welfare tab tapped. */
    private View openWelfareCentre() throws Exception {
        // Each call launches a new MainActivity, so every call opens the tab afresh.
        MainActivity main = StandIn.launch();
        Sight.tapText("Welfare");
        View page = StandIn.find(main, CreditCenterFragment.class).getView();
        TextView credit = page.findViewById(R.id.txt_credit);
        // The credit label being filled marks the tab's load as finished.
        StandIn.await(() -> credit.getText().length() > 0);
        return page;
    }

    @Test
    public void signInCountsOnceADay() throws Exception {
        server = StandIn.start();
        View today = openWelfareCentre();
        int credits = server.accounts.credits();
        // Credits above zero after the first opening show the day's sign-in has paid.
        assertTrue(credits > 0);
        assertEquals(String.valueOf(credits), ((TextView) today.findViewById(R.id.txt_credit)).getText().toString());

        openWelfareCentre();
        // A second opening on the same day must leave the credits as they were.
        assertEquals(credits, server.accounts.credits());

        // Moving the server's calendar one day ahead makes the next opening a new day.
        server.accounts.setToday(LocalDate.now().plusDays(1));
        View tomorrow = openWelfareCentre();
        assertTrue(server.accounts.credits() > credits);
        // Two days in a row, formatted through the n_days string.
        assertEquals(tomorrow.getContext().getString(com.fenberen.pay.base.R.string.n_days, 2),
                ((TextView) tomorrow.findViewById(R.id.tv_continue)).getText().toString());
    }

    /** The finished daily task ("Sign in today") pays its reward (3505); the week's days and the task rows read apart. */
    @Test
    public void finishedTaskPaysItsReward() throws Exception {
        server = StandIn.start();
        server.accounts.setToday(LocalDate.of(2026, 12, 14)); // a week of the longest day labels, "12.14" to "12.20"
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        TextView mine = StandIn.find(main, MyFragment.class).getView().findViewById(R.id.credit);
        // Mine's credit label is loaded first so its view is ready for the comparison at the end.
        StandIn.await(() -> mine.getText().length() > 0);
        Sight.tapText("Welfare");
        View page = StandIn.find(main, CreditCenterFragment.class).getView();
        TextView credit = page.findViewById(R.id.txt_credit);
        StandIn.await(() -> credit.getText().length() > 0);
        int credits = server.accounts.credits();
        RecyclerView week = page.findViewById(R.id.sign_week);
        Sight.scrollTo(week);
        Sight.shot("welfare-sign-week");
        for (int i = 0; i < week.getChildCount(); i++) {
            TextView day = week.getChildAt(i).findViewById(com.tormelin.bookread.R.id.day);
            // Each day label must fit on one line; the chosen week has the widest labels, so
            // wrapping would show here.
            assertEquals(day.getText() + " on one line", 1, day.getLineCount());
        }
        android.widget.ListView tasks = page.findViewById(R.id.list);
        Sight.scrollTo(tasks);
        Sight.shot("welfare-tasks");
        // a row's title, reward, progress and button side by side, each with room before the next
        int[] ids = {R.id.text, R.id.sub_title, R.id.progress, R.id.action};
        // Compares neighbours in order across row 1: each view's left edge must lie at least 4
        // pixels past the right edge of the one before, so a title ending at x = 200 needs the
        // reward to start at 204 or later.
        for (int i = 1; i < ids.length; i++) {
            Rect before = new Rect();
            Rect next = new Rect();
            tasks.getChildAt(1).findViewById(ids[i - 1]).getGlobalVisibleRect(before);
            tasks.getChildAt(1).findViewById(ids[i]).getGlobalVisibleRect(next);
            assertTrue(before + " then " + next, next.left - before.right >= 4);
        }
        // Row 0 holds the finished sign-in task, so its button claims the reward.
        View sign = tasks.getChildAt(0).findViewById(R.id.action);
        Sight.scrollTo(sign);
        Sight.tap(sign);
        StandIn.await(() -> server.accounts.credits() > credits);
        // Exactly 20 credits: the task's reward.
        assertEquals(credits + 20, server.accounts.credits());
        // The label updates after the server does, so it gets its own wait.
        StandIn.await(() -> credit.getText().toString().equals(String.valueOf(credits + 20)));
        assertEquals(String.valueOf(credits + 20), credit.getText().toString());

        // Mine shows the credits the welfare centre shows
        Sight.tapText("Mine");
        // Mine's label may update after the tab switch, hence the wait rather than a direct
        // compare.
        StandIn.await(() -> mine.getText().toString().equals(credit.getText().toString()));
        Sight.shot("mine-credits");
        assertEquals(credit.getText().toString(), mine.getText().toString());
    }

    /** Mine, sign in: the week's pop-up signs today in (6002, 6001). */
    @Test
    public void mineSignsTodayIn() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        int credits = server.accounts.credits();
        Sight.tap(StandIn.find(main, MyFragment.class).getView().findViewById(R.id.to_sign));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits for a WeekSignPop that is both the latest pop-up and shown.
        StandIn.await(() -> app.getLatestPopupWindow() instanceof WeekSignPop && app.getLatestPopupWindow().isShowing());
        RecyclerView week = app.getLatestPopupWindow().getContentView().findViewById(R.id.week_item_list);
        // Seven children, one for each day of the week.
        StandIn.await(() -> week.getChildCount() == 7);
        // the days signed read on the tip's background, and each day's reward in credits
        TextView tip = app.getLatestPopupWindow().getContentView().findViewById(R.id.sign_day_tip);
        // The screenshot file is decoded so the tip's actual background pixel, one in from its
        // top-left corner, can be sampled.
        android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeFile(Sight.shot("week-sign-pop").getPath());
        int[] at = new int[2];
        tip.getLocationOnScreen(at);
        // The first ForegroundColorSpan gives the colour of the highlighted digits.
        int digits = ((android.text.Spanned) tip.getText()).getSpans(0, tip.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor();
        // ColorUtils.calculateContrast gives the WCAG contrast ratio of the two colours; anything
        // below 3 fails.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(digits, shot.getPixel(at[0] + 1, at[1] + 1)) >= 3);
        assertTrue(Sight.findText(week, "credits") != null);
        View today = null;
        for (int i = 0; i < week.getChildCount(); i++) {
            View day = week.getChildAt(i);
            // Each day's view carries its SignItem as its tag; the one marked isToday is kept, and
            // if none is, today stays null and the next line throws.
            if (day.getTag() instanceof Response_6002.SignItem && ((Response_6002.SignItem) day.getTag()).isToday) {
                today = day;
            }
        }
        // today's red frame (the foreground) stands round its card
        assertEquals(today.findViewById(R.id.root).getHeight(), today.findViewById(R.id.foreground).getHeight());
        // Tapping today's card signs it in.
        Sight.tap(today);
        StandIn.await(() -> server.accounts.credits() > credits);
        assertTrue(server.accounts.credits() > credits);
        // signed, the pop shows today signed and the red frame on today's card alone
        StandIn.await(() -> Sight.findText(week, "Signed") != null);
        Sight.shot("week-sign-signed");
        for (int i = 0; i < week.getChildCount(); i++) {
            View day = week.getChildAt(i);
            View frame = day.findViewById(R.id.foreground);
            // For each day, the frame is shown with a background exactly when its item is today.
            assertEquals(((TextView) day.findViewById(com.tormelin.bookread.R.id.day)).getText() + " framed",
                    ((Response_6002.SignItem) day.getTag()).isToday, frame.isShown() && frame.getBackground() != null);
        }
    }

    /** Shelf, sign in: the week's pop-up opens, is closed unsigned, and opens again on the next tap (6002). */
    @Test
    public void shelfSignOpensTheWeekEachTime() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Shelf");
        View sign = StandIn.find(main, ShelfFragment.class).getView().findViewById(R.id.shelf_sign);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Sight.tap(sign);
        StandIn.await(() -> app.getLatestPopupWindow() instanceof WeekSignPop && app.getLatestPopupWindow().isShowing());
        PopupWindow first = app.getLatestPopupWindow();
        assertTrue("the week's pop-up opens", first instanceof WeekSignPop && first.isShowing());
        Sight.shot("shelf-week-sign-pop");

        // closed with the back key, not signed
        View root = first.getContentView().getRootView();
        // A full back press, down then up, goes to the pop-up's root view.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Sight.settle();
        assertTrue("the back key closes the pop-up", !first.isShowing());

        // the second tap opens the week again
        Sight.tap(sign);
        // A new, showing pop-up distinct from the first proves the second tap opened one rather
        // than finding the old one.
        StandIn.await(() -> app.getLatestPopupWindow() != first && app.getLatestPopupWindow().isShowing());
        assertTrue("the second tap opens the week's pop-up again",
                app.getLatestPopupWindow() instanceof WeekSignPop && app.getLatestPopupWindow() != first
                        && app.getLatestPopupWindow().isShowing());
    }
}

/*
 * Buys paid chapters of The Lantern Road from the reader's paywall by touch. It opens the third
 * chapter through the detail page's contents drawer, finds the paywall element in the reader's
 * page cache by reflection, maps a view inside it to window coordinates and dispatches a tap
 * there. Unlike the other pay tests, each test starts its own content and pay servers and deletes
 * the book's downloaded parts, so balance, purchases and files begin afresh; @After stops both
 * servers and clears the book's buy hint. The tests cover a one-chapter buy with auto-buy on, a
 * buy of all remaining chapters with page-turn checks, and the recharge path when coins run short.
 */
package com.tormelin.reader.pay;

import static com.tormelin.reader.pay.PayScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.server.PayServerStandIn;
import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.bookread.text.ReaderJobsTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.PayChapterPage;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.PageList;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BuyHintStore;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

import contentserver.ContentServer;

/**
 * The reader's paywall as the reader draws it: its buy button tapped where it shows on the page. The
 * way to the reader goes through the detail page's contents (BookBuyTest.openFeaturedBook: the store by taps).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaywallBuyTest {
    private ContentServer server;
    private PayServerStandIn payServer;

    /** A server of its own for each test (purchases and the balance start afresh), the pay server, and a new process's start. */
    @Before
    public void startServer() throws Exception {
        server = com.tormelin.store.StoreScreensTest.startOnDefaultPort();
        UrlBuilder.setBaseUrl(server.getApiUrl());
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        Sight.giveStorage();
        PayJobsBase.freshProcess();
        payServer = new PayServerStandIn(PayConstants.MERCHANDISE_ID);
        // The pay server takes port 18090 in every test, so stopServer must free it before the
        // next test starts.
        payServer.start(18090);
        noPartsDownloaded();
    }

    /** A device that holds none of The Lantern Road's parts (earlier tests in this JVM may have downloaded them). */
    public static void noPartsDownloaded() {
        delete(new File(StoragePaths.toFullPath("/download/10001")));
        PreviewFileHelper.clearPreviewDir();
    }

    @After
    public void stopServer() throws Exception {
        BuyHintStore.removeHint("10001");
        PayScreensTest.closeTheStart();
        server.stop();
        payServer.stop();
    }

    /**
     * Deletes depth first so each directory is empty when removed. listFiles is null for a plain
     * file or a missing path, so a book never downloaded passes through; failed deletes are
     * ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * getDeclaredField sees only fields declared on the given class, not inherited ones, so type
     * must be the declaring class: view and top are read through ViewPage.class even when the
     * object is a PayChapterPage.
     */
    private static Object field(Object of, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The paywall element on the reader's pages, if one is laid out. */
    @SuppressWarnings("unchecked")
    private static PayChapterPage paywall(TextViewerActivity reader) throws Exception {
        // Returns null while the reader has no TextDraw or no laid-out page holds a
        // PayChapterPage, which lets tests wait on it; the first match over the cache's slots in
        // order wins, and empty slots are skipped.
        TextDraw draw = (TextDraw) field(reader, TextViewerActivity.class, "textDraw");
        if (draw == null) return null;
        PageList<PageLayout> pages = (PageList<PageLayout>) field(draw, TextDraw.class, "pageCache");
        for (int i = 0; i < pages.size(); i++) {
            PageLayout page = pages.getSlot(i);
            if (page != null && page.getParagraphs() != null) {
                for (ChapterPage element : page.getParagraphs()) {
                    if (element instanceof PayChapterPage) {
                        return (PayChapterPage) element;
                    }
                }
            }
        }
        return null;
    }

    private static View payView(TextViewerActivity reader) throws Exception {
        return (View) field(paywall(reader), com.tormelin.bookread.text.readfile.ViewPage.class, "view");
    }

    /** Taps the reader's page where the paywall draws the view with this id. */
    public static void tapOnPaywall(TextViewerActivity reader, int id) throws Exception {
        // Needs the paywall laid out already; the id is looked up in the paywall's own view tree,
        // not the activity's.
        tapOnPaywall(reader, payView(reader).findViewById(id));
    }

    /** Taps the reader's page where the paywall draws this view. */
    private static void tapOnPaywall(TextViewerActivity reader, View child) throws Exception {
        tapOnPage(reader, paywall(reader), child, -1);
    }

    /** Taps the reader's page where its element draws this view: at the view's centre, or at that share of the page's width. */
    private static void tapOnPage(TextViewerActivity reader, ChapterPage page, View child, float across) throws Exception {
        View payView = (View) field(page, com.tormelin.bookread.text.readfile.ViewPage.class, "view");
        float top = (Float) field(page, com.tormelin.bookread.text.readfile.ViewPage.class, "top");
        // Fails early on a child that is hidden or not measured, whose rect would place the tap
        // wrongly.
        assertTrue(child + " is not shown on the paywall", child.getVisibility() == View.VISIBLE && child.getWidth() > 0 && child.getHeight() > 0);
        Rect hit = new Rect();
        child.getHitRect(hit);
        // The child's hit rect is in its parent's coordinates; each pass adds the next parent's
        // position, the element's own view included, before the loop stops at it.
        for (View v = child; v != payView; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            hit.offset((int) parent.getX(), (int) parent.getY());
        }
        TextDraw draw = (TextDraw) field(reader, TextViewerActivity.class, "textDraw");
        int[] at = new int[2];
        draw.getLocationInWindow(at);
        // Example: a hit rect (20, 30, 120, 70) in a parent at (0, 200) inside a view at (0, 0)
        // becomes (20, 230, 120, 270); with the TextDraw at window (0, 80) and top 400 the tap
        // lands at (70, 730). With across 0.9 on a 1080 px TextDraw, x is 972 instead.
        float x = at[0] + (across < 0 ? hit.exactCenterX() : draw.getWidth() * across);
        float y = at[1] + top + hit.exactCenterY();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Down and up at one point, 50 ms apart, go to the root view as a single tap; both events
        // are recycled after.
        draw.getRootView().dispatchTouchEvent(down);
        draw.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        Sight.settle();
    }

    private TextViewerActivity openThirdChapter() throws Exception {
        return openThirdChapter(BookBuyTest.openFeaturedBook(0));
    }

    /** From The Lantern Road's detail page, its contents' third (paid) part: the reader at its paywall. */
    public static TextViewerActivity openThirdChapter(BookDetail2Activity detail) throws Exception {
        ListView chapters = detail.findViewById(R.id.chapter_list);
        // Waits until the contents list holds at least three chapters, since the third row is the
        // one tapped.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() >= 3);
        Sight.scrollTo(detail.findViewById(R.id.last_chapter));
        Sight.tap(detail.findViewById(R.id.last_chapter)); // the contents drawer opens at the latest chapter
        Sight.drawFrame(); // the drawer slides open as the screen draws it
        Sight.shot("pay-contents");
        // A ListView has child views only for visible rows, so the third row's child index is its
        // position 2 less the first visible position.
        Sight.tap(chapters.getChildAt(2 - chapters.getFirstVisiblePosition()));
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        TextViewerActivity reader = com.tormelin.store.StorePath.follow(detail, TextViewerActivity.class);
        // The paywall appears only once the chapter is laid out, hence the wait and the assert
        // after it.
        await(() -> paywall(reader) != null);
        assertNotNull("the paywall is shown", paywall(reader));
        Sight.settle();
        return reader;
    }

    @Test
    public void chapterBoughtWithAutoBuy() throws Exception {
        // 15 leaves 5 after the chapter's 10 coins, the 5 that tooFewCoinsTakeTheRechargePath
        // shows can't pay for it.
        server.getPurchases().setMoney(15);
        TextViewerActivity reader = openThirdChapter();
        Sight.shot("pay-paywall");
        // "Buy the next chapters automatically" stands checked: unlock
        assertTrue(payView(reader).findViewById(R.id.img_check_hint).isSelected());
        tapOnPaywall(reader, R.id.goToGp);
        await(() -> server.getPurchases().isBought("1000103"));
        assertTrue(server.getPurchases().isBought("1000103"));
        assertEquals(5, server.getPurchases().getMoney());
        Sight.shot("pay-paywall-bought");
        // With the auto-buy box checked, the buy leaves isNotHinted false for the book; @After
        // removes the hint so later tests don't inherit it.
        assertFalse(BuyHintStore.isNotHinted("10001"));
    }

    @Test
    public void restOfTheBookBoughtFromTheBatchChoices() throws Exception {
        // a part named with a colon, which the zip's file name drops and its text's keeps
        server.getCatalogue().getJSONArray("books").getJSONObject(0).getJSONArray("chapters").getJSONObject(2).put("name", "Chapter 3: The Border");
        // its text one paragraph of some four pages
        StringBuilder miles = new StringBuilder("At the border the wind rose");
        // 190 numbered words make one paragraph across pages, so any word dropped or doubled at a
        // page break shows in the count.
        for (int i = 1; i <= 190; i++) {
            miles.append(" mile").append(i);
        }
        server.getCatalogue().getJSONArray("books").getJSONObject(0).getJSONArray("chapters").getJSONObject(2).put("text", miles + ".");
        // and a paid part 4 after it, which "all" buys with it
        server.getCatalogue().getJSONArray("books").getJSONObject(0).getJSONArray("chapters").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"id\":\"1000104\",\"name\":\"Chapter 4\",\"coin\":10,\"text\":\"Beyond the border the road ran on through the ash.\"}"));
        int before = server.getPurchases().getMoney();
        TextViewerActivity reader = openThirdChapter();
        // the batch choices' last: all the remaining chapters; its price asks to be confirmed
        android.widget.GridView batches = payView(reader).findViewById(R.id.batch_grid);
        // the page lays the paywall's choices out as it draws them
        for (int i = 0; i < 10 && batches.getChildCount() == 0; i++) {
            Sight.shot("pay-batch-choices");
            Sight.settle();
        }
        // The grid's last child is the all-remaining choice; its confirm dialog's button2 is the
        // one tapped.
        tapOnPaywall(reader, batches.getChildAt(batches.getChildCount() - 1));
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        Sight.shot("pay-batch-confirm");
        Sight.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button2));
        await(() -> server.getPurchases().isBought("1000103"));
        assertTrue(server.getPurchases().isBought("1000103"));
        // Chapter 3's 10 coins plus chapter 4's 10 make the 20 the balance must fall by.
        assertEquals(before - 20, server.getPurchases().getMoney());
        // the loading goes and the bought part's text shows
        await(() -> !reader.isLoadingShowing());
        String text = ReaderJobsTest.pageText(reader);
        Sight.shot("pay-batch-bought");
        assertFalse(reader.isLoadingShowing());
        assertTrue(text, text.contains("At the border the wind rose"));
        // turned through by taps on the right side, the part's pages draw each of its words once, in order
        String drawn = "";
        // The first round reads the page the purchase left open; later rounds tap at 90% of the
        // width to turn forward, up to 8 pages, stopping once the last word has been drawn.
        for (int i = 0; i < 8 && !drawn.contains("mile190."); i++) {
            if (i > 0) {
                ReaderJobsTest.tap(ReaderJobsTest.page(reader), 0.9f);
            }
            ReaderJobsTest.pageText(reader);
            drawn += ReaderJobsTest.page(reader).getCurrentPage().getLayoutHelper().getText(0);
        }
        assertEachMileOnce(drawn);
        com.tormelin.bookread.text.NotesJobsTest.closeReward(reader);
        Sight.shot("pay-batch-last-page");
        // a tap on the last page's right side, level with the part's rating circles, turns into part 4
        ChapterPage score = null;
        for (ChapterPage element : ReaderJobsTest.page(reader).getCurrentPage().getParagraphs()) {
            score = element instanceof com.tormelin.bookread.text.readfile.ScorePage ? element : score;
        }
        assertNotNull("the circles end the part's last page", score);
        // The tap goes level with the circles' first child but at 90% of the width, and the assert
        // below expects it to open part 4.
        tapOnPage(reader, score, ((android.view.ViewGroup) field(score, com.tormelin.bookread.text.readfile.ViewPage.class, "view")).getChildAt(0), 0.9f);
        text = ReaderJobsTest.pageText(reader);
        Sight.shot("pay-batch-next-part");
        assertTrue(text, text.contains("Beyond the border the road ran on"));
        // turned back by taps on the left side: part 3's last page with its last words and the circles, then
        // its pages before, each with text (none with the title only), down to the opening under its title
        drawn = "";
        // Back by taps at 10% of the width, each page's text prepended so drawn stays in order, up
        // to 8 pages, until the text starts at the title. Every page must hold a mile word, so a
        // title-only page fails, and the first page back must end with "mile190." and close with
        // the circles.
        for (int i = 0; i < 8 && !drawn.startsWith("Chapter 3"); i++) {
            ReaderJobsTest.tap(ReaderJobsTest.page(reader), 0.1f);
            ReaderJobsTest.pageText(reader);
            PageLayout page = ReaderJobsTest.page(reader).getCurrentPage();
            assertTrue(page.getLayoutHelper().getText(0) + "", page.getLayoutHelper().getText(0).indexOf("mile") >= 0);
            assertTrue(i > 0 || page.getLayoutHelper().getText(0).toString().endsWith("mile190.")
                    && page.getParagraphs().getLast() instanceof com.tormelin.bookread.text.readfile.ScorePage);
            Sight.shot(i == 0 ? "pay-batch-back-last-page" : "pay-batch-back");
            drawn = page.getLayoutHelper().getText(0) + drawn;
        }
        // Title and opening come straight after one another in getText(0), and the colon the
        // catalogue put in the name stays in the title.
        assertTrue(drawn, drawn.startsWith("Chapter 3: The BorderAt the border the wind rose"));
        assertEachMileOnce(drawn);
    }

    /** The part's 190 words drawn each once, in order. */
    private static void assertEachMileOnce(String drawn) {
        // Each find must be the next number: the greedy \d+ reads "mile10" as 10, not 1, so "mile9
        // mile10" gives 9 then 10; a find left after 190 means a word was drawn twice.
        java.util.regex.Matcher mile = java.util.regex.Pattern.compile("mile(\\d+)").matcher(drawn);
        for (int i = 1; i <= 190; i++) {
            assertTrue(i + " in " + drawn, mile.find() && mile.group(1).equals(String.valueOf(i)));
        }
        assertFalse(drawn, mile.find());
    }

    @Test
    public void tooFewCoinsTakeTheRechargePath() throws Exception {
        // 5 coins can't pay the chapter's 10, so the buy button opens the recharge screen, and
        // nothing is bought or charged.
        server.getPurchases().setMoney(5);
        TextViewerActivity reader = openThirdChapter();
        Sight.shot("pay-paywall-not-enough");
        tapOnPaywall(reader, R.id.goToGp);
        RechargeActivity recharge = PayScreensTest.follow(RechargeActivity.class);
        await(() -> Sight.findText(recharge.getWindow().getDecorView(), "$6.00") != null);
        assertNotNull(Sight.findText(recharge.getWindow().getDecorView(), "600 coins"));
        assertFalse(server.getPurchases().isBought("1000103"));
        assertEquals(5, server.getPurchases().getMoney());
    }
}

/*
 * Robolectric tests that walk from the store's first featured book, through its detail page's
 * contents drawer, into the third chapter, then unlock that chapter at the reader's paywall. The
 * unlock happens by coins, by a batch from the paywall's grid or popup, or by a reward video, and
 * each result is checked against the local content server's purchase record and balance. Setup
 * points UrlBuilder at a fresh server and clears the book's files. Teardown also clears the hint
 * mark and cache entry, then resets static state. await drives the main looper between checks, and
 * paywall reaches the laid-out pages through reflection.
 */
package com.tormelin.bookread.text.readfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.PageList;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BuyHintStore;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/** The reader's paywall: a paid chapter opened from the detail page's contents, bought with the app's coins. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    /**
     * Started anew for each test; every test reads its purchase record and balance.
     */
    private ContentServer server;

    @Before
    public void start() throws Exception {
        // StoreScreensTest's helper supplies the server, and UrlBuilder then routes the app's API
        // requests to it.
        server = com.tormelin.store.StoreScreensTest.startOnDefaultPort();
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // Gives both storage roots fixed StatFs figures for space checks: 100000 blocks, of which
        // 50000 are free and 50000 available.
        ShadowStatFs.registerStats(StoragePaths.externalRoot, 100000, 50000, 50000);
        ShadowStatFs.registerStats(StoragePaths.internalRoot, 100000, 50000, 50000);
        // Runs here as well as in teardown, so chapters left by an earlier test in the same JVM
        // can't be read from disk instead of being fetched and paid for.
        forgetTheBook();
        // the double-tap throttle keeps its entries for the JVM, stamped with this test's clock, which the
        // next test starts again from its beginning: its taps would be refused
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
    }

    @After
    public void stop() throws Exception {
        forgetTheBook();
        // the reading record (chapter 3) and the no-hint mark would send later tests' opening of the book there
        BuyHintStore.removeHint("10001");
        // Deletion is not confirmed at once, so loadEntry is retried up to 20 times, each with a
        // full await, until it reports no entry; the one-slot array lets the callback write the
        // result.
        BookCache.getInstance().deleteEntry("10001");
        boolean[] gone = new boolean[1];
        for (int i = 0; i < 20 && !gone[0]; i++) {
            BookCache.getInstance().loadEntry("10001", entry -> gone[0] = entry == null);
            await(() -> gone[0]);
        }
        server.stop();
        // A static flag, so a dialog shown in this test would otherwise count as still showing in
        // the next.
        PrivacyAlertDialog.isShowing = false;
        // the start's pop-up round (ad, coupons, week sign) begins again with the next MainActivity
        com.tormelin.reader.pop.PopDispatcher.reset();
    }

    /** The storage roots stay the JVM's first: drop the chapters and previews an earlier test kept. */
    private static void forgetTheBook() {
        // The folder holding book 10001's downloaded chapters.
        delete(new File(StoragePaths.toFullPath("/download/10001")));
        PreviewFileHelper.clearPreviewDir();
    }

    /**
     * Deletes children first, because a directory that still has files can't be removed; listFiles
     * gives null for a plain file or a missing path, so those go straight to delete.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Up to 120 rounds of 25 ms real sleep and 100 ms of main-looper time, about 12 s of looper
     * time in all; it returns quietly on timeout, so callers assert afterwards.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 120 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * textDraw is private and stays null until the reader has built it.
     */
    private static TextDraw textDraw(TextViewerActivity reader) throws Exception {
        Field field = TextViewerActivity.class.getDeclaredField("textDraw");
        field.setAccessible(true);
        return (TextDraw) field.get(reader);
    }

    /** The paywall on the reader's pages, if one is laid out. */
    @SuppressWarnings("unchecked")
    private static PayInfoView paywall(TextViewerActivity reader) throws Exception {
        TextDraw draw = textDraw(reader);
        if (draw == null) return null;
        Field field = TextDraw.class.getDeclaredField("pageCache");
        field.setAccessible(true);
        // Slots of the page cache can be empty or have no paragraphs yet, hence the null checks
        // below.
        PageList<PageLayout> pages = (PageList<PageLayout>) field.get(draw);
        for (int i = 0; i < pages.size(); i++) {
            PageLayout page = pages.getSlot(i);
            if (page != null && page.getParagraphs() != null) {
                for (ChapterPage element : page.getParagraphs()) {
                    // The first pay page found is taken, and its view is the paywall widget.
                    if (element instanceof PayChapterPage) {
                        return (PayInfoView) ((PayChapterPage) element).view;
                    }
                }
            }
        }
        return null;
    }

    /** MainActivity, the store's first featured book, its contents (the detail page's drawer), the third chapter. */
    private TextViewerActivity openThirdChapter() throws Exception {
        BookDetail2Activity detail = com.tormelin.reader.pay.BookBuyTest.openFeaturedBook(0);
        ListView chapters = detail.findViewById(R.id.chapter_list);
        // The adapter arrives after the chapter list loads; the test book has exactly 3 chapters.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        com.tormelin.reader.Sight.scrollTo(detail.findViewById(R.id.last_chapter));
        com.tormelin.reader.Sight.tap(detail.findViewById(R.id.last_chapter)); // the contents drawer opens at the latest chapter
        com.tormelin.reader.Sight.drawFrame(); // the drawer slides open as the screen draws it
        // A ListView only has children for visible rows, so the row index is shifted: with the
        // first visible row at 1, the third chapter is child 1.
        com.tormelin.reader.Sight.tap(chapters.getChildAt(2 - chapters.getFirstVisiblePosition()));
        Intent[] reading = new Intent[1];
        // The assignment inside the check keeps the intent, because getNextStartedActivity hands
        // each started intent out once.
        await(() -> (reading[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertNotNull("the reader is started", reading[0]);
        assertEquals(TextViewerActivity.class.getName(), reading[0].getComponent().getClassName());
        // Robolectric doesn't launch the started activity, so the reader is built from the same
        // intent.
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, reading[0]).setup().get();
        await(() -> paywall(reader) != null);
        assertNotNull("the paywall is shown", paywall(reader));
        return reader;
    }

    @Test
    public void enoughCoinsUnlockTheChapter() throws Exception {
        int before = server.getPurchases().getMoney();
        TextViewerActivity reader = openThirdChapter();
        PayInfoView paywall = paywall(reader);
        assertFalse(server.getPurchases().isBought("1000103"));
        TextView button = paywall.findViewById(R.id.goToGp);
        button.performClick();
        await(() -> server.getPurchases().isBought("1000103"));
        assertTrue(server.getPurchases().isBought("1000103"));
        // Unlocking the chapter takes 10 coins from the balance.
        assertEquals(before - 10, server.getPurchases().getMoney());
        // The chapter's text is laid out only after the purchase is seen, hence a second wait.
        await(() -> textDraw(reader).findFirstText() != null && textDraw(reader).findFirstText().contains("At the border"));
        assertTrue(textDraw(reader).findFirstText(), textDraw(reader).findFirstText().contains("At the border the wind rose"));
    }

    @Test
    public void tooFewCoinsSaySo() throws Exception {
        // 5 coins is below the chapter's price of 10.
        server.getPurchases().setMoney(5);
        TextViewerActivity reader = openThirdChapter();
        PayInfoView paywall = paywall(reader);
        String balance = ((TextView) paywall.findViewById(R.id.tx_balance)).getText().toString();
        assertTrue(balance, balance.contains("5 coins"));
        TextView button = paywall.findViewById(R.id.goToGp);
        // The label asks for the shortfall: 10 in price minus the 5 held leaves 5.
        assertEquals("Recharge 5 coins and read", button.getText().toString());
        button.performClick();
        // Never true, so it runs all 120 rounds, giving any purchase the full window to happen
        // before the checks.
        await(() -> false);
        assertFalse(server.getPurchases().isBought("1000103"));
        assertEquals(5, server.getPurchases().getMoney());
    }

    @Test
    public void batchBoughtFromThePaywall() throws Exception {
        int before = server.getPurchases().getMoney();
        TextViewerActivity reader = openThirdChapter();
        PayInfoView paywall = paywall(reader);
        // the batch panel's last choice: all the remaining chapters
        GridView batches = paywall.findViewById(R.id.batch_grid);
        // The last index is count minus one.
        int all = batches.getAdapter().getCount() - 1;
        // getView builds a fresh item view whose click listener comes from the adapter, so
        // clicking it acts like a tap on the grid.
        batches.getAdapter().getView(all, null, batches).performClick();
        // the price asks to be confirmed
        await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof TwoButtonDialog && confirm.isShowing());
        // button2 confirms the price.
        confirm.findViewById(R.id.button2).performClick();
        await(() -> server.getPurchases().isBought("1000103"));
        assertTrue(server.getPurchases().isBought("1000103"));
        // Only the third chapter remains, so the whole batch still costs 10.
        assertEquals(before - 10, server.getPurchases().getMoney());
    }

    @Test
    public void batchPopupFromThePaywall() throws Exception {
        int before = server.getPurchases().getMoney();
        TextViewerActivity reader = openThirdChapter();
        PayInfoView paywall = paywall(reader);
        // Kept so the batch popup can be told apart from any popup shown before.
        PopupWindow previous = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        paywall.findViewById(R.id.batch_1).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != previous);
        PopupWindow batch = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(batch != previous && batch.isShowing());
        GridView options = batch.getContentView().findViewById(R.id.batch_item_list);
        // Picks the first option; this call needs no real view or id.
        options.performItemClick(null, 0, 0);
        batch.getContentView().findViewById(R.id.buy).performClick();
        await(() -> server.getPurchases().isBought("1000103"));
        assertTrue(server.getPurchases().isBought("1000103"));
        assertEquals(before - 10, server.getPurchases().getMoney());
    }

    @Test
    public void rewardVideoUnlocksTheChapter() throws Exception {
        // Too few coins to pay, so only the video can unlock the chapter.
        server.getPurchases().setMoney(5);
        TextViewerActivity reader = openThirdChapter();
        PayInfoView paywall = paywall(reader);
        android.view.View watch = paywall.findViewById(R.id.watch_ad_1);
        assertEquals(android.view.View.VISIBLE, watch.getVisibility());
        watch.performClick();
        await(() -> server.getPurchases().isBought("1000103"));
        assertTrue(server.getPurchases().isBought("1000103"));
        // The video unlocks the chapter without touching the balance.
        assertEquals(5, server.getPurchases().getMoney());
        await(() -> textDraw(reader).findFirstText() != null && textDraw(reader).findFirstText().contains("At the border"));
        assertTrue(textDraw(reader).findFirstText(), textDraw(reader).findFirstText().contains("At the border the wind rose"));
    }
}

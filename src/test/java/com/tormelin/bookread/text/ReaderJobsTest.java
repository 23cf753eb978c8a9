package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.commonlib.action.NdActionDispatcher;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.ndaction.ReadOnLineNdAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;

import contentserver.ContentServer;

/** The reader as the app opens it: ndaction:readonline from MainActivity, the content server serving the book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private ContentServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        // back to the host setting, should an earlier test in this JVM have moved it
        AppConfig.hostUrl = AppConfig.hostUrlBackup = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // the double-tap throttle's entries carry an earlier test's clock, which would refuse this test's taps
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        // the book cache keeps an earlier test's database, and with it where that test stopped reading
        Field cache = com.tormelin.commonlib.db.cache.BookCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // free space on both stores (Robolectric's StatFs reports none), as a device has
        ShadowStatFs.registerStats(StoragePaths.externalRoot, 100000, 50000, 50000);
        ShadowStatFs.registerStats(StoragePaths.internalRoot, 100000, 50000, 50000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        server.stop();
        // the privacy dialog MainActivity showed stays marked shown for the JVM
        PrivacyAlertDialog.isShowing = false;
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the next screen that the given activity starts, of the given class. */
    static Intent startedFrom(android.app.Activity from, Class<?> screen) throws Exception {
        for (int i = 0; i < 20; i++) {
            idle();
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (screen.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
        }
        return null;
    }

    /** Opens book 10001 online as the store and shelf do, and returns the reader on its first chapter. */
    TextViewerActivity openReader() throws Exception {
        NdActionDispatcher.create(main).dispatch(ReadOnLineNdAction.create("10001"));
        Intent intent = startedFrom(main, TextViewerActivity.class);
        assertNotNull("the reader is started", intent);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        idle();
        return reader;
    }

    static TextDraw page(TextViewerActivity reader) throws Exception {
        Field field = TextViewerActivity.class.getDeclaredField("textDraw");
        field.setAccessible(true);
        return (TextDraw) field.get(reader);
    }

    /** The text of the page on screen. */
    static String pageText(TextViewerActivity reader) throws Exception {
        for (int i = 0; i < 20 && page(reader).getCurrentPage() == null; i++) {
            // the page view lays a reopened chapter out when it is next drawn: a frame is drawn
            TextDraw view = page(reader);
            view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            idle();
        }
        StringBuilder text = new StringBuilder();
        for (ChapterPage paragraph : page(reader).getCurrentPage().getParagraphs()) {
            text.append(paragraph.getBuffer());
        }
        return text.toString();
    }

    /** A key press on the reader, as a keyboard or d-pad gives it. */
    static void press(TextViewerActivity reader, int keyCode) throws Exception {
        reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void onlineBookOpensOnItsFirstChapter() throws Exception {
        TextViewerActivity reader = openReader();
        assertFalse(reader.isFinishing());
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
    }

    @Test
    public void turningPastTheChapterEndShowsTheNextChapter() throws Exception {
        TextViewerActivity reader = openReader();
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pageText(reader), pageText(reader).contains("The bridge at Corran"));
    }

    @Test
    public void contentsListTheChaptersAndJumpToOne() throws Exception {
        TextViewerActivity reader = openReader();
        menuItem(reader, 0); // contents, the bottom menu's first entry
        android.widget.ListView chapters = reader.findViewById(com.jr.changduxiaoshuo.R.id.chapter_list);
        assertEquals(3, chapters.getAdapter().getCount());
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
        idle();
        assertTrue(pageText(reader), pageText(reader).contains("The bridge at Corran"));
    }

    @Test
    public void fontSizeFromTheSettingsBarEnlargesTheText() throws Exception {
        TextViewerActivity reader = openReader();
        int before = textSize(reader);
        android.widget.GridView menu = reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView);
        menuItem(reader, menu.getAdapter().getCount() - 1); // settings, the last entry
        android.widget.PopupWindow pop = shadowOf(reader.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(com.jr.changduxiaoshuo.R.id.size_add).performClick();
        idle();
        // one step up is one more pixel at density 1, and the chapter is laid out again with it
        assertEquals(before + 1, textSize(reader));
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
    }

    @Test
    public void errorReportFromTheTopMenu() throws Exception {
        TextViewerActivity reader = openReader();
        press(reader, android.view.KeyEvent.KEYCODE_MENU);
        reader.findViewById(com.jr.changduxiaoshuo.R.id.btn_right).performClick(); // the top bar's menu
        idle();
        android.view.ViewGroup items = reader.findViewById(com.jr.changduxiaoshuo.R.id.common_menu_contain);
        assertTrue(items.isShown());
        items.getChildAt(3).performClick(); // report an error
        Intent intent = startedFrom(reader, ReadErrorReportActivity.class);
        assertNotNull("the report screen is started", intent);
        ReadErrorReportActivity report = Robolectric.buildActivity(ReadErrorReportActivity.class, intent).setup().get();
        assertEquals("Chapter 1", ((android.widget.TextView) report.findViewById(com.jr.changduxiaoshuo.R.id.chapterName)).getText().toString());
        report.findViewById(com.jr.changduxiaoshuo.R.id.error_report_type_1).performClick();
        assertTrue(report.findViewById(com.jr.changduxiaoshuo.R.id.commit).isEnabled());
    }

    @Test
    public void pageTurnSheetSetsTheUpDownMode() throws Exception {
        TextViewerActivity reader = openReader();
        android.widget.GridView menu = reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView);
        menuItem(reader, menu.getAdapter().getCount() - 1); // settings
        shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.jr.changduxiaoshuo.R.id.title_page_turn).performClick();
        idle();
        shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.jr.changduxiaoshuo.R.id.turn_page_ud_tv).performClick();
        idle();
        assertEquals(0, com.tormelin.bookread.setting.ReadSettings.getInstance().getPageMode()); // the up-down strip
    }

    @Test
    public void scrollModeShowsTheChapterOnceAndGoesOnIntoTheNext() throws Exception {
        TextViewerActivity reader = openReader();
        android.widget.GridView menu = reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView);
        menuItem(reader, menu.getAdapter().getCount() - 1); // settings, then the page-turn sheet's up-down tab
        shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.jr.changduxiaoshuo.R.id.title_page_turn).performClick();
        idle();
        shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.jr.changduxiaoshuo.R.id.turn_page_ud_tv).performClick();
        idle();
        String text = scrolledText(reader);
        assertTrue(text, text.contains("Night fell early on the Lantern Road"));
        assertEquals(text, text.indexOf("Chapter,1"), text.lastIndexOf("Chapter,1")); // the header once
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(scrolledText(reader), scrolledText(reader).contains("The bridge at Corran"));
    }

    @Test
    public void turningBackFromTheNextChapterShowsTheFirstAgain() throws Exception {
        TextViewerActivity reader = openReader();
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pageText(reader), pageText(reader).contains("The bridge at Corran"));
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
    }

    @Test
    public void tapsOnThePageTurnItAndOpenTheMenu() throws Exception {
        TextViewerActivity reader = openReader();
        tap(page(reader), 0.9f); // the right side: the next page, here the next chapter
        assertTrue(pageText(reader), pageText(reader).contains("The bridge at Corran"));
        tap(page(reader), 0.1f); // the left side: back
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
        tap(page(reader), 0.5f); // the centre: the menu
        assertTrue(reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView).isShown());
    }

    @Test
    public void autoScrollTurnsThePagesByItselfAndStopsAtThePaidChapter() throws Exception {
        // the reader opened with auto-scroll on, as it opens itself to go on auto-scrolling (no menu starts it)
        NdActionDispatcher.create(main).dispatch(ReadOnLineNdAction.create("10001"));
        Intent intent = startedFrom(main, TextViewerActivity.class);
        intent.putExtra(ViewerActivity.KEY_AUTO_SCROLL, true);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        Field running = TextViewerActivity.class.getDeclaredField("autoScroll2");
        running.setAccessible(true);
        for (int i = 0; i < 10 && !pageText(reader).contains("Chapter 3"); i++) {
            idle();
        }
        assertTrue(pageText(reader), pageText(reader).contains("Chapter 3")); // chapter 3 is paid: its purchase page
        assertFalse((Boolean) running.get(reader));
    }

    /** A finger's tap at the given share of the page's width, half-way down. */
    static void tap(TextDraw view, float across) throws Exception {
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, view.getWidth() * across, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, view.getWidth() * across, view.getHeight() / 2f, 0));
        idle();
    }

    /** The text of the pages on screen in scroll mode (those the last frame drew). */
    static String scrolledText(TextViewerActivity reader) throws Exception {
        TextDraw view = page(reader);
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        StringBuilder text = new StringBuilder();
        for (com.tormelin.bookread.text.textpanel.PageLayout laid : page(reader).getCurrentPages()) {
            for (ChapterPage paragraph : laid.getParagraphs()) {
                text.append(paragraph.getBuffer());
            }
        }
        return text.toString();
    }

    static int textSize(TextViewerActivity reader) throws Exception {
        Field field = TextDraw.class.getDeclaredField("textSize");
        field.setAccessible(true);
        return field.getInt(page(reader));
    }

    /** Opens the reader's menu (the menu key) and taps an entry of its bottom grid. */
    static void menuItem(TextViewerActivity reader, int position) throws Exception {
        press(reader, android.view.KeyEvent.KEYCODE_MENU);
        android.widget.GridView menu = reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView);
        assertTrue(menu.isShown());
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }
}

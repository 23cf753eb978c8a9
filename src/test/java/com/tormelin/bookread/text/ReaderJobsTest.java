/*
 * Drives the reader screen end to end under Robolectric, as a user reaches it. Each test first
 * starts a local content server and points the app's host and URL builder at it. It then resets
 * the throttle, the database singletons and the storage reports, and only after that brings up the
 * main activity. The reader is opened by tapping a shelf row or the store's "Read now". The
 * started Intent is caught and TextViewerActivity is built from it by hand, because Robolectric
 * never launches started activities itself. Helpers reach the private page view by reflection and
 * read its laid-out paragraphs. They also draw frames into bitmaps to sample colours and dispatch
 * synthetic touches and key presses. `idle` pumps the main looper between steps. Settings, the
 * throttle, the font directory and the privacy flag live for the whole JVM, so setup and teardown
 * reset them.
 */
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
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import contentserver.ContentServer;

/** The reader as a user opens it from the start: a book's row on the shelf, or the store's "Read now"; the content server serving the book. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ReaderJobsTest {
    /**
     * Started fresh in `start` and stopped in `stop`, so each test has its own server on the same
     * port.
     */
    private ContentServer server;
    /**
     * The main activity left on the shelf by the shared start routine; shelf and store paths tap
     * inside it, and reopening the reader later in a test goes through it again.
     */
    private MainActivity main;

    /**
     * The server must be up before the main activity starts, so that the activity's first requests
     * reach this server rather than a stopped one.
     */
    @Before
    public void start() throws Exception {
        server = serve();
        main = com.tormelin.store.ShelfJobsTest.start(); // the README's start: launcher intent, Agree, the start's pop-ups closed
    }

    /** The content server started and the app pointed at it, with fresh stores and free storage. */
    static ContentServer serve() throws Exception {
        // Every test binds the same fixed port, so the `stop` in @After is what lets the next
        // test's server start.
        ContentServer server = ContentServer.start(ContentServer.DEFAULT_PORT);
        // back to the host setting, should an earlier test in this JVM have moved it
        AppConfig.hostUrl = AppConfig.hostUrlBackup = server.getApiUrl();
        // The host setting and the URL builder are two separate places the app reads its base
        // address from; both are pointed at this server.
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // the double-tap throttle's entries carry an earlier test's clock, which would refuse this test's taps
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        // the book cache and the note store keep an earlier test's database, and with it where that test stopped reading
        freshStores();
        // free space on both stores (Robolectric's StatFs reports none), as a device has
        com.tormelin.reader.Sight.giveStorage();
        // Returned so callers in other test classes can stop it themselves.
        return server;
    }

    /**
     * Teardown stops the server first, then clears what the JVM would otherwise carry into the
     * next test.
     */
    @After
    public void stop() {
        server.stop();
        // a font downloaded here stays in the JVM's storage, where the next test would find it installed
        String fonts = StoragePaths.getReadPath(com.tormelin.bookread.setting.color.FontManager.FONT_DIR);
        // The read path can come back null; in that case there is no font directory to remove.
        if (fonts != null) {
            com.tormelin.bookread.file.FileUtils.deleteRecursively(new java.io.File(fonts));
        }
        // the privacy dialog MainActivity showed stays marked shown for the JVM
        PrivacyAlertDialog.isShowing = false;
    }

    /**
     * Each of the 20 rounds sleeps 25 ms of real time and then advances the looper 100 ms, so one
     * call is about 0.5 s real and 2 s looper time. The real sleeps let background threads
     * (network, database) finish and post their results back. The looper step then runs those
     * posts and any delayed callbacks falling due.
     */
    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the next screen that the given activity starts, of the given class. */
    static Intent startedFrom(android.app.Activity from, Class<?> screen) throws Exception {
        // Up to 20 idle rounds, about 10 s of real time in the worst case, are spent waiting for a
        // matching start. Every started Intent is drained as it is checked, so intents for other
        // screens are consumed and lost to later calls.
        for (int i = 0; i < 20; i++) {
            idle();
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                // Matching is by the component's class name, so two launches of the same screen
                // are not told apart; the first one found is returned.
                if (screen.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
        }
        // No matching start within the rounds gives null; every caller asserts it is non-null.
        return null;
    }

    /**
     * Two centre taps: the first shows the top bar, the bottom grid and the comments entry; the
     * second, once the throttle is reset, hides them all.
     */
    @Test
    public void aTapOnTheCentreShowsTheMenuWithEachEntryAndAnotherHidesIt() throws Exception {
        TextViewerActivity reader = openReader();
        tap(page(reader), 0.5f);
        // The latest pop-up may be the daily reward or nothing; it is closed only when showing,
        // because it would cover the top bar's views and fail the shown checks.
        android.widget.PopupWindow reward = shadowOf(reader.getApplication()).getLatestPopupWindow();
        if (reward != null && reward.isShowing()) { // the day's reading reward, laid over the top bar: closed
            com.tormelin.reader.Sight.tap(reward.getContentView().findViewById(com.jr.changduxiaoshuo.R.id.close));
        }
        com.tormelin.reader.Sight.shot("reader-menu");
        android.widget.GridView menu = reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView);
        assertEquals(4, menu.getChildCount()); // contents, night, listen, settings
        // Each grid entry must be visible with a non-zero area, not only flagged visible.
        for (int i = 0; i < menu.getChildCount(); i++) {
            assertShown(menu.getChildAt(i));
        }
        assertShown(reader.findViewById(com.jr.changduxiaoshuo.R.id.btn_right)); // the top bar's menu
        assertShown(reader.findViewById(com.jr.changduxiaoshuo.R.id.read_comment_rl)); // comments
        com.tormelin.reader.Sight.tap(reader.findViewById(com.jr.changduxiaoshuo.R.id.read_comment_rl));
        idle();
        // The comments screen is checked with a single read of the next started activity; a
        // started activity of any other class here makes the assertion fail.
        assertEquals(com.tormelin.reader.activity.BookCommentActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        com.tormelin.commonlib.utils.ThrottleGuard.reset(); // the double-tap throttle counts a second of real time
        // Without the throttle reset just above, this tap would fall within a second of the
        // earlier ones and be refused.
        tap(page(reader), 0.5f);
        assertFalse(menu.isShown());
        assertFalse(reader.findViewById(com.jr.changduxiaoshuo.R.id.topBar).isShown()); // the page's header is free
    }

    /**
     * `isShown` alone passes for a view that has visible ancestors but zero size or lies clipped
     * off screen. `getGlobalVisibleRect` returns false when nothing of the view is visible, and
     * the width and height checks reject an empty rectangle. The view's own toString goes into the
     * failure message.
     */
    static void assertShown(android.view.View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(view + " is shown with a size", view.isShown() && view.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() > 0);
    }

    /** The view, its scrolling page scrolled (as a finger would) until it is in sight. */
    static android.view.View scrolledTo(android.view.View view) throws Exception {
        // With immediate set to true, the scrolling ancestors jump to bring the view's whole
        // rectangle on screen. The idle afterwards lets the layout settle before the view is
        // tapped.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        return view;
    }

    /** Taps The Lantern Road (10001) on the shelf, and returns the reader on its first chapter. */
    TextViewerActivity openReader() throws Exception {
        // Opening from the shelf goes through the real tap and Intent, so the reader receives
        // exactly the extras the shelf puts in.
        return opened(fromShelf("The Lantern Road"));
    }

    /** Taps the book's row on the shelf: the reader's start. */
    Intent fromShelf(String title) throws Exception {
        // The row is found by its title in the shelf list through the shelf test's helper, and
        // tapped.
        com.tormelin.reader.Sight.tap(com.tormelin.store.ShelfJobsTest.rowShowing(main.findViewById(com.jr.changduxiaoshuo.R.id.my_list), title));
        // Only the Intent is captured here; `opened` builds the activity from it.
        Intent intent = startedFrom(main, TextViewerActivity.class);
        assertNotNull("the reader is started", intent);
        return intent;
    }

    /** The Store tab, the featured card's book at position, its "Read now": the reader's start. */
    Intent fromStore(int position) throws Exception {
        com.tormelin.reader.Sight.tapText("Store");
        // The store helper walks from the featured card at this position to the book's detail page
        // and returns that activity.
        com.tormelin.reader.activity.BookDetail2Activity detail = com.tormelin.store.StorePath.featured(main, position);
        com.tormelin.reader.Sight.tap(detail.findViewById(com.jr.changduxiaoshuo.R.id.read_now_tv));
        // The reader is started from the detail page, not from the main activity, so that is the
        // activity whose started intents are searched.
        Intent intent = startedFrom(detail, TextViewerActivity.class);
        assertNotNull("the reader is started", intent);
        return intent;
    }

    /**
     * `setup()` runs the activity through create, start and resume and makes it visible. The idle
     * afterwards lets the chapter fetched from the server arrive and be laid out.
     */
    static TextViewerActivity opened(Intent intent) throws Exception {
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        idle();
        return reader;
    }

    /**
     * The page view is a private field, read afresh on every call, so a view the reader replaces
     * is still found. `getDeclaredField` looks only at TextViewerActivity itself, not at its
     * superclasses.
     */
    public static TextDraw page(TextViewerActivity reader) throws Exception {
        Field field = TextViewerActivity.class.getDeclaredField("textDraw");
        field.setAccessible(true);
        return (TextDraw) field.get(reader);
    }

    /** The text of the page on screen. */
    public static String pageText(TextViewerActivity reader) throws Exception {
        // A reopened chapter may have no page until the view is drawn. Up to 20 draw-and-idle
        // rounds are tried; if the page is still null after them, the loop below fails with a
        // NullPointerException.
        for (int i = 0; i < 20 && page(reader).getCurrentPage() == null; i++) {
            // the page view lays a reopened chapter out when it is next drawn: a frame is drawn
            TextDraw view = page(reader);
            // The frame is drawn into a throwaway bitmap the size of the view; only the layout
            // that drawing triggers is wanted.
            view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            idle();
        }
        StringBuilder text = new StringBuilder();
        // Paragraph buffers are joined with no separator, so text that spans two paragraphs runs
        // together in the result; assertions look for substrings within one paragraph.
        for (ChapterPage paragraph : page(reader).getCurrentPage().getParagraphs()) {
            text.append(paragraph.getBuffer());
        }
        return text.toString();
    }

    /** A key press on the reader, as a keyboard or d-pad gives it. */
    static void press(TextViewerActivity reader, int keyCode) throws Exception {
        // A down and an up are both sent to the activity, so its key handling sees one complete
        // press. The idle lets the page turn, and any chapter fetch it starts, finish.
        reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * The first chapter's opening words must be on the first page shown.
     */
    @Test
    public void onlineBookOpensOnItsFirstChapter() throws Exception {
        TextViewerActivity reader = openReader();
        // The reader must not have closed itself while the chapter loaded.
        assertFalse(reader.isFinishing());
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
    }

    @Test
    public void contentsListTheChaptersAndJumpToOne() throws Exception {
        TextViewerActivity reader = openReader();
        menuItem(reader, 0); // contents, the bottom menu's first entry
        NotesJobsTest.closeReward(reader); // the day's reading reward, laid over the drawer's top
        android.widget.ListView chapters = reader.findViewById(com.jr.changduxiaoshuo.R.id.chapter_list);
        // The adapter count is the number of chapters the server returned for this book: three.
        assertEquals(3, chapters.getAdapter().getCount());
        com.tormelin.reader.Sight.shot("reader-contents");
        // `getChildAt` counts visible rows, not adapter positions; the two agree here because all
        // three rows fit on screen from the top.
        assertShown(chapters.getChildAt(0).findViewById(com.jr.changduxiaoshuo.R.id.select_point)); // part 1, being read: its dot
        assertShown(chapters.getChildAt(2).findViewById(com.jr.changduxiaoshuo.R.id.lock_icon)); // part 3, paid: its lock
        com.tormelin.reader.Sight.tap(chapters.getChildAt(2)); // part 3, the paid one: its purchase page
        assertTrue(pageText(reader), pageText(reader).contains("Chapter 3"));
        com.tormelin.reader.Sight.shot("reader-contents-paywall");
        // the menu closed, the window shows the page itself down to its bottom (no band left by the menu)
        TextDraw view = page(reader);
        android.view.View window = reader.getWindow().getDecorView();
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shown));
        int[] at = new int[2];
        // `at` receives the view's left and top in window coordinates, which map the view's own
        // pixel onto the window bitmap.
        view.getLocationInWindow(at);
        assertEquals(Integer.toHexString(pixel(reader, view.getHeight() - 20)),
                Integer.toHexString(shown.getPixel(at[0] + 2, at[1] + view.getHeight() - 20)));
    }

    @Test
    public void fontSizeFromTheSettingsBarEnlargesTheText() throws Exception {
        TextViewerActivity reader = openReader();
        int before = textSize(reader);
        // The size step is tapped in the settings sheet the menu's last entry opens.
        com.tormelin.reader.Sight.tap(settingsPop(reader).findViewById(com.jr.changduxiaoshuo.R.id.size_add));
        // one step up is one more pixel at density 1, and the chapter is laid out again with it
        assertEquals(before + 1, textSize(reader));
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
    }

    @Test
    public void wholeBookPaywallOffersTheBook() throws Exception {
        TextViewerActivity reader = openAtWholeBookPaywall();
        // The offer is a private pop-up field of the reader, reached by reflection.
        android.widget.PopupWindow pop = (android.widget.PopupWindow) field(reader, "fullBookPopup");
        assertTrue(pop.isShowing());
        // The extra idle lets the pop-up's price and balance fill in before the screenshot.
        idle();
        com.tormelin.reader.Sight.shot("reader-whole-book-pop");
        // the chapters' coins summed, as the detail page (9002) prices the book, and the user's 120 coins
        assertEquals("10", ((android.widget.TextView) pop.getContentView().findViewById(com.jr.changduxiaoshuo.R.id.need_money)).getText().toString());
        assertEquals("120", ((android.widget.TextView) pop.getContentView().findViewById(com.jr.changduxiaoshuo.R.id.account_money)).getText().toString());
    }

    /** The scheme grid of the settings panel, which the whole-book paywall lays out: the custom entry's long press opens the background chooser, whose colour the page takes; its tap gives the theme's own colours back. */
    @Test
    public void schemeGridsCustomEntryOpensTheBackgroundChooserAndGivesTheThemesColoursBack() throws Exception {
        TextViewerActivity reader = openAtWholeBookPaywall();
        android.widget.GridView grid = reader.findViewById(com.jr.changduxiaoshuo.R.id.scheme);
        // The custom entry is taken to be the grid's last visible child, and its image view
        // carries the long press.
        android.view.View custom = grid.getChildAt(grid.getChildCount() - 1).findViewById(com.jr.changduxiaoshuo.R.id.magazinemanagerimage);
        custom.performLongClick();
        // The chooser is built from the Intent the long press started; Robolectric does not launch
        // it on its own.
        org.robolectric.android.controller.ActivityController<?> chooser = Robolectric.buildActivity(com.tormelin.bookread.setting.BackgroundChooseActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
        android.widget.TableLayout colours = chooser.get().findViewById(com.jr.changduxiaoshuo.R.id.tablelayout);
        // The top-left cell of the chooser's table is clicked: the first background and text pair.
        click(((android.view.ViewGroup) colours.getChildAt(0)).getChildAt(0)); // the first of the background and text pairs
        // The colour check comes after the chooser is paused, so it holds whether the choice is
        // applied on the click or on leaving the screen.
        chooser.pause();
        assertEquals(0xff7c7364, com.tormelin.bookread.setting.ReadSettings.getInstance().getBackgroundColor());
        click(custom);
        // A plain tap on the custom entry gives back the day theme's background, the second value
        // of the day colours.
        assertEquals(com.tormelin.bookread.setting.ReadSettings.getDayColors()[1], com.tormelin.bookread.setting.ReadSettings.getInstance().getBackgroundColor());
    }

    /** The menu's settings-bar button lays the settings bar out; its "More settings" opens SettingAll, with eye rest, the font screen and the full-screen screen. */
    @Test
    public void moreSettingsOpensFullScreenAndEyeRest() throws Exception {
        TextViewerActivity reader = openReader();
        tap(page(reader), 0.5f); // the centre: the menu
        NotesJobsTest.closeReward(reader); // the day's reading reward, laid over the top bar
        // The settings bar button is tapped from the open menu; its "More settings" entry then
        // starts SettingAll.
        com.tormelin.reader.Sight.tap(reader.findViewById(com.jr.changduxiaoshuo.R.id.bookmark_ayout));
        com.tormelin.reader.Sight.shot("reader-settings-bar");
        com.tormelin.reader.Sight.tap(reader.findViewById(com.jr.changduxiaoshuo.R.id.more_setting));
        Intent intent = startedFrom(reader, com.tormelin.bookread.setting.SettingAll.class);
        assertNotNull("SettingAll is started", intent);
        com.tormelin.bookread.setting.SettingAll all = Robolectric.buildActivity(com.tormelin.bookread.setting.SettingAll.class, intent).setup().get();
        idle();
        com.tormelin.reader.Sight.shot("reader-setting-all");
        // The second eye-rest option is scrolled into sight and tapped; its index is 1, and the
        // page then shows the matching interval text.
        com.tormelin.reader.Sight.tap(scrolledTo(all.findViewById(com.jr.changduxiaoshuo.R.id.eye_strain_2)));
        assertEquals(1, com.tormelin.bookread.setting.ReadSettings.getInstance().getEyeStrainIndex());
        assertNotNull(com.tormelin.reader.Sight.findText(all.getWindow().getDecorView(), "Every 30 minutes"));
        com.tormelin.reader.Sight.tap(scrolledTo(all.findViewById(com.jr.changduxiaoshuo.R.id.label_font_style)));
        intent = startedFrom(all, com.tormelin.bookread.setting.TypefaceActivity.class);
        assertNotNull("the font screen is started", intent);
        android.app.Activity fonts = Robolectric.buildActivity(com.tormelin.bookread.setting.TypefaceActivity.class, intent).setup().get();
        idle();
        android.widget.GridView grid = fonts.findViewById(com.jr.changduxiaoshuo.R.id.scheme_font);
        assertEquals(2, grid.getChildCount()); // the stand-in's free and paid fonts
        // The free font is fetched from the server on tap; the idle lets the fetch finish before
        // the chosen name is checked.
        com.tormelin.reader.Sight.tap(grid.getChildAt(0)); // the free one: fetched, then chosen
        idle();
        assertEquals("Arvo", com.tormelin.bookread.setting.ReadSettings.getInstance().getFontName());
        com.tormelin.reader.Sight.shot("reader-setting-fonts");
        com.tormelin.reader.Sight.tap(scrolledTo(all.findViewById(com.jr.changduxiaoshuo.R.id.read_setting_layout)));
        intent = startedFrom(all, com.tormelin.bookread.setting.SettingReadUIActivity.class);
        assertNotNull("the full-screen screen is started", intent);
        com.tormelin.bookread.setting.SettingReadUIActivity ui = Robolectric.buildActivity(com.tormelin.bookread.setting.SettingReadUIActivity.class, intent).setup().get();
        idle();
        com.tormelin.reader.Sight.shot("reader-setting-ui");
        // Full screen is compared with its value before the tap, so the check holds whichever way
        // the setting started.
        boolean before = com.tormelin.bookread.setting.ReadSettings.getInstance().isFullScreen();
        com.tormelin.reader.Sight.tap(ui.findViewById(com.jr.changduxiaoshuo.R.id.screen_checkbox));
        assertEquals(!before, com.tormelin.bookread.setting.ReadSettings.getInstance().isFullScreen());
    }

    /** A finished book (10004) is read by taps on the page's right side through its free parts up to the paywall of its paid part, whose whole-book pop buys the book. */
    @Test
    public void finishedBookReadsUpToItsPaywall() throws Exception {
        TextViewerActivity reader = opened(fromShelf("The Tea House Detective")); // 10004
        // At most six taps; the loop stops at the first page showing part 2's opening, so the next
        // tap is the one that leaves part 2.
        for (int i = 0; i < 6 && !pageText(reader).contains("The baker's cat"); i++) {
            tap(page(reader), 0.9f); // through part 1 to part 2
        }
        assertTrue(pageText(reader), pageText(reader).contains("The baker's cat had gone missing"));
        // The taps in the loop fall within the throttle's second of real time, so it is cleared
        // before the tap that should reach the paywall.
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        tap(page(reader), 0.9f);
        com.tormelin.reader.Sight.shot("reader-finished-book-paywall");
        android.widget.PopupWindow pop = (android.widget.PopupWindow) field(reader, "fullBookPopup");
        assertTrue(pop.isShowing());
        // The settings panel is captured now to check, after buying, that it stayed shown.
        android.view.View panel = reader.findViewById(com.jr.changduxiaoshuo.R.id.settingPanel); // laid out with the pop
        // Part 2's reward pop-up is kept, so the loop below can tell when a newer pop-up has
        // replaced it.
        android.widget.PopupWindow reward = shadowOf(reader.getApplication()).getLatestPopupWindow(); // part 2's reading reward
        com.tormelin.reader.Sight.tap(pop.getContentView().findViewById(com.jr.changduxiaoshuo.R.id.confirm_buy));
        // part 3 opens, and 3 s of reading it bring its reading reward in place of part 2's: it is closed
        for (int i = 0; i < 10 && (!pageText(reader).contains("By the third pot") || shadowOf(reader.getApplication()).getLatestPopupWindow() == reward); i++) {
            idle();
        }
        NotesJobsTest.closeReward(reader);
        com.tormelin.reader.Sight.shot("reader-finished-book-bought");
        assertFalse(pop.isShowing());
        // The decor view's foreground is the dim laid behind the offer; an alpha of 0 means the
        // purchase removed it.
        assertEquals(0, ((android.widget.FrameLayout) reader.getWindow().getDecorView()).getForeground().getAlpha()); // no dim left
        assertTrue(panel.isShown());
        // Each settings-icon tap flips the panel: the first closes it, the second opens it again.
        // The menu is reopened between them by a centre tap.
        tap(page(reader), 0.5f); // the centre: the menu, whose settings icon closes the panel and opens it again
        com.tormelin.reader.Sight.tap(reader.findViewById(com.jr.changduxiaoshuo.R.id.bookmark_ayout));
        assertFalse(panel.isShown());
        tap(page(reader), 0.5f);
        com.tormelin.reader.Sight.tap(reader.findViewById(com.jr.changduxiaoshuo.R.id.bookmark_ayout));
        assertTrue(panel.isShown());
    }

    /** Opens book 10002, sold whole, and turns to its paid third chapter: the whole-book paywall. */
    TextViewerActivity openAtWholeBookPaywall() throws Exception {
        // Book 10002 is not on the shelf, so it is reached through the store's second featured
        // card.
        TextViewerActivity reader = opened(fromStore(2)); // Salt and Iron (10002), not on the shelf
        // Two presses reach the third chapter, which holds while the first two chapters each take
        // a single page.
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        return reader;
    }

    /** The app's Room stores (reading history, notes) are singletons on an earlier test's files: this test opens its own. */
    public static void freshStores() throws Exception {
        // Setting each class's static `instance` to null makes its next getter open a new database
        // for this test. Both classes must declare a static field of exactly that name, or the
        // reflection throws.
        for (Class<?> store : new Class<?>[]{com.tormelin.commonlib.db.cache.BookCache.class, com.tormelin.bookread.note.db.repository.NoteRepository.class}) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Looks only at the owner's own runtime class, so a field inherited from a superclass is not
     * found and NoSuchFieldException is thrown.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void scrollModeShowsTheChapterOnceAndGoesOnIntoTheNext() throws Exception {
        TextViewerActivity reader = openReader();
        // The page-turn title in the settings sheet opens a second pop-up, which becomes the
        // latest one and is searched for the up-down tab.
        com.tormelin.reader.Sight.tap(settingsPop(reader).findViewById(com.jr.changduxiaoshuo.R.id.title_page_turn)); // then the page-turn sheet's up-down tab
        com.tormelin.reader.Sight.shot("reader-page-turn");
        com.tormelin.reader.Sight.tap(shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.jr.changduxiaoshuo.R.id.turn_page_ud_tv));
        assertEquals(0, com.tormelin.bookread.setting.ReadSettings.getInstance().getPageMode()); // the up-down strip
        String text = scrolledText(reader);
        assertTrue(text, text.contains("Night fell early on the Lantern Road"));
        // Equal first and last indexes mean the header appears at most once in the text drawn.
        assertEquals(text, text.indexOf("Chapter,1"), text.lastIndexOf("Chapter,1")); // the header once
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        // The right key in scroll mode carries the strip past chapter 1's end into chapter 2's
        // opening.
        assertTrue(scrolledText(reader), scrolledText(reader).contains("The bridge at Corran"));
    }

    /** In scroll mode the d-pad's right key scrolls the text on by a screen (Tea House part 1 is longer than one). */
    @Test
    public void scrollModesNextKeyScrollsTheTextOn() throws Exception {
        TextViewerActivity reader = opened(fromShelf("The Tea House Detective"));
        com.tormelin.reader.Sight.tap(settingsPop(reader).findViewById(com.jr.changduxiaoshuo.R.id.title_page_turn));
        com.tormelin.reader.Sight.tap(shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.jr.changduxiaoshuo.R.id.turn_page_ud_tv));
        assertEquals(0, com.tormelin.bookread.setting.ReadSettings.getInstance().getPageMode()); // the up-down strip
        // The page index before the key press; it must grow, and the drawn band must change, for
        // the text to count as scrolled on.
        int top = page(reader).getCurPageIndex();
        android.graphics.Bitmap before = textBand(reader);
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        // `sameAs` compares the two bitmaps pixel by pixel, so any movement of the text within the
        // band fails it.
        assertFalse("the text on screen moved", before.sameAs(textBand(reader)));
        assertTrue(page(reader).getCurPageIndex() > top);
    }

    /** The middle half of a frame of the page drawn now (clear of the header and footer). */
    static android.graphics.Bitmap textBand(TextViewerActivity reader) throws Exception {
        TextDraw view = page(reader);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // The band starts a quarter of the way down and is half the height tall. For a 800 px view
        // that is rows 200 to 599, clear of the header and footer drawn at the edges.
        return android.graphics.Bitmap.createBitmap(bitmap, 0, view.getHeight() / 4, view.getWidth(), view.getHeight() / 2);
    }

    @Test
    public void turningPastTheChapterEndShowsTheNextChapterAndTurningBackTheFirst() throws Exception {
        TextViewerActivity reader = openReader();
        NotesJobsTest.closeReward(reader);
        com.tormelin.reader.Sight.shot("reader-first-page");
        assertWholeChapter(reader, "Chapter 1"); // the book's first page
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pageText(reader), pageText(reader).contains("The bridge at Corran"));
        press(reader, android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        com.tormelin.reader.Sight.shot("reader-back-one-page");
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
        assertWholeChapter(reader, "Chapter 1"); // turned back into, still its one page
    }

    /** The page on screen holds its chapter whole: its title line drawn below the header's time, progress and battery, its text, the rating circles last. */
    static void assertWholeChapter(TextViewerActivity reader, String title) throws Exception {
        java.util.LinkedList<ChapterPage> shown = page(reader).getCurrentPage().getParagraphs();
        // The first non-empty paragraph is taken as the title line and cast to TxtParagraph. If
        // every paragraph is empty, `get()` throws, and a paragraph of another type fails the
        // cast.
        com.tormelin.bookread.text.readfile.TxtParagraph line = (com.tormelin.bookread.text.readfile.TxtParagraph) shown.stream().filter(p -> !p.isEmpty()).findFirst().get();
        assertEquals(title, line.getBuffer().toString());
        // The title's top must not reach into the top margin where the header draws time, progress
        // and battery.
        assertTrue(line.getTopY() + "", line.getTopY() >= com.tormelin.bookread.text.textpanel.TextPanelInsets.marginTop);
        // The score block must be the page's last paragraph, which is what marks the chapter as
        // ending on this page.
        assertTrue(shown.getLast() + "", shown.getLast() instanceof com.tormelin.bookread.text.readfile.ScorePage);
    }

    @Test
    public void theMenusNextAndPreviousButtonsTurnTheChapter() throws Exception {
        TextViewerActivity reader = openReader();
        tap(page(reader), 0.5f);
        com.tormelin.reader.Sight.tap(reader.findViewById(com.jr.changduxiaoshuo.R.id.button_forware));
        assertTrue(pageText(reader), pageText(reader).contains("The bridge at Corran"));
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        // The forward button may leave the menu closed, so the centre is tapped again only when
        // the back button is not already showing.
        if (!reader.findViewById(com.jr.changduxiaoshuo.R.id.button_backwark).isShown()) {
            tap(page(reader), 0.5f);
        }
        com.tormelin.reader.Sight.tap(reader.findViewById(com.jr.changduxiaoshuo.R.id.button_backwark));
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
    }

    @Test
    public void tapsOnThePageTurnItAndOpenTheMenu() throws Exception {
        TextViewerActivity reader = opened(fromShelf("The Tea House Detective")); // 10004, whose part 1 is longer than a page
        assertTrue(pageText(reader), pageText(reader).contains("Inspector Lin")); // part 1's first page
        assertTrue(pageText(reader), pageText(reader).contains("On wet mornings")); // filled to its foot under the title
        tap(page(reader), 0.9f);
        assertTrue(pageText(reader), pageText(reader).startsWith("On wet mornings")); // that paragraph goes on here
        for (int i = 0; i < 6 && !pageText(reader).contains("The baker's cat"); i++) {
            tap(page(reader), 0.9f); // the right side: the next page, at part 1's end part 2
        }
        tap(page(reader), 0.1f); // the left side: back from part 2's first page, to part 1's last
        NotesJobsTest.closeReward(reader); // the day's reading reward, laid over the page's header
        com.tormelin.reader.Sight.shot("reader-back-last-page");
        assertTrue(pageText(reader), pageText(reader).contains("counting the puddles"));
        assertFalse(pageText(reader), pageText(reader).contains("Inspector Lin"));
        // its first line starts below the top margin, where the time, progress and battery are drawn
        assertTrue(page(reader).getCurrentPage().getFirstLineY() - textSize(reader) >= com.tormelin.bookread.text.textpanel.TextPanelInsets.marginTop);
        // Lines are collected from the last page backwards, each earlier page prepended, so
        // `pages` ends in reading order from part 1's opening to its last page.
        String pages = "" + page(reader).getCurrentPage().getLayoutHelper().getText(0); // the lines drawn
        for (int i = 0; i < 4 && !pageText(reader).contains("Inspector Lin"); i++) {
            tap(page(reader), 0.1f); // on back to part 1's opening
            pages = page(reader).getCurrentPage().getLayoutHelper().getText(0) + pages;
        }
        com.tormelin.reader.Sight.shot("reader-back-opening");
        assertTrue(pageText(reader), pageText(reader).contains("Inspector Lin"));
        // Equal first and last indexes of an early line mean no page repeats it.
        assertEquals(pages, pages.indexOf("The tea house stood"), pages.lastIndexOf("The tea house stood")); // each line on one page
        // Lines are joined with no separator, so a line break shows as words run together; this
        // phrase spans two lines and proves neither was dropped.
        assertTrue(pages, pages.contains("either.When the rain stopped, Lin paid for thepot")); // and none left out
        for (int i = 0; i < 6 && !pageText(reader).contains("The baker's cat"); i++) {
            tap(page(reader), 0.9f); // the right side: through part 1 again, past its end
        }
        assertTrue(pageText(reader), pageText(reader).contains("The baker's cat"));
        tap(page(reader), 0.5f); // the centre: the menu
        assertTrue(reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView).isShown());
    }

    /** The menu's slider, dragged by a finger from its start to nine tenths, jumps to a page near the chapter's end. */
    @Test
    public void theMenusSliderJumpsNearTheChaptersEnd() throws Exception {
        TextViewerActivity reader = opened(fromShelf("The Tea House Detective")); // 10004, whose part 1 is longer than a page
        tap(page(reader), 0.5f); // the centre: the menu
        NotesJobsTest.closeReward(reader);
        android.view.View seek = reader.findViewById(com.jr.changduxiaoshuo.R.id.seek);
        assertShown(seek);
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        long time = android.os.SystemClock.uptimeMillis();
        float[] across = {0f, 0.5f, 0.9f};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        // Three events share one down time and are 50 ms apart. Their x is at 0, one half and nine
        // tenths of the slider's width, at its vertical middle. With a slider 300 px wide at x 30,
        // the x values are 30, 180 and 300.
        for (int i = 0; i < 3; i++) {
            seek.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50 * i, actions[i],
                    at[0] + seek.getWidth() * across[i], at[1] + seek.getHeight() / 2f, 0));
        }
        com.tormelin.reader.Sight.drawFrame(); // the screen's next frame lays the page jumped to out
        idle();
        com.tormelin.reader.Sight.shot("reader-slider");
        assertTrue(pageText(reader), pageText(reader).contains("counting the puddles")); // part 1's last page
        assertFalse(pageText(reader), pageText(reader).contains("Inspector Lin"));
        // the slider shows the page's place in the chapter, the header's percent; and again when the menu opens once more
        com.jaygoo.widget.RangeSeekBar bar = (com.jaygoo.widget.RangeSeekBar) seek;
        // The page's place in tenths of a percent: the offset times 1000 over the total size. An
        // offset of 850 in 1000 gives 850, and above 700 means past 70 %.
        float place = page(reader).getActualOffset() * 1000f / com.tormelin.bookread.text.textpanel.ReadHeaderPainter.getInstance().getTotalSize();
        assertTrue(place + "", place > 700);
        // The slider's progress must match that place to within one tenth of a percent, both right
        // after the jump and after the menu is closed and reopened.
        assertEquals(place, bar.getProgress(), 1);
        tap(page(reader), 0.5f);
        assertFalse(seek.isShown());
        tap(page(reader), 0.5f);
        assertShown(seek);
        com.tormelin.reader.Sight.shot("reader-slider-again");
        assertEquals(place, bar.getProgress(), 1);
        String percent = ((android.widget.TextView) reader.findViewById(com.jr.changduxiaoshuo.R.id.tv_percent_text)).getText().toString();
        // The percent label shows one decimal of the place over 10, so 853.4 reads from "85.3".
        // `startsWith` leaves room for any sign after the number.
        assertTrue(percent, percent.startsWith(new java.text.DecimalFormat("###0.0").format(place / 10)));
    }

    @Test
    public void autoScrollTurnsThePagesByItselfAndStopsAtThePaidChapter() throws Exception {
        // the reader opened with auto-scroll on, as it opens itself to go on auto-scrolling (no menu starts it)
        Intent intent = fromShelf("The Lantern Road");
        intent.putExtra(ViewerActivity.KEY_AUTO_SCROLL, true);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        // The private running flag is read by reflection to check that auto-scroll has stopped,
        // not just that the page has arrived.
        Field running = TextViewerActivity.class.getDeclaredField("autoScroll2");
        running.setAccessible(true);
        // Up to 10 idle rounds, each about 0.5 s real and 2 s looper time, give the scroll time to
        // reach chapter 3.
        for (int i = 0; i < 10 && !pageText(reader).contains("Chapter 3"); i++) {
            idle();
        }
        assertTrue(pageText(reader), pageText(reader).contains("Chapter 3")); // chapter 3 is paid: its purchase page
        assertFalse((Boolean) running.get(reader));
    }

    /** A finger's tap at the given share of the page's width, below the middle (the short chapters end half-way down in the score block, whose stars take their own taps). */
    public static void tap(TextDraw view, float across) throws Exception {
        // The down and the up hit the same point, 70 % down the view and 50 ms apart, so the page
        // sees a tap and not a drag. For a view 1000 px high that is y 700, below short chapters'
        // score stars.
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, view.getWidth() * across, view.getHeight() * 0.7f, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, view.getWidth() * across, view.getHeight() * 0.7f, 0));
        idle();
    }

    /** The text of the pages on screen in scroll mode (those the last frame drew). */
    static String scrolledText(TextViewerActivity reader) throws Exception {
        // A frame is drawn first, so the pages listed are the ones laid out for the current scroll
        // position.
        TextDraw view = page(reader);
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        StringBuilder text = new StringBuilder();
        // Every laid-out page in the strip is included, so text spanning two chapters shows both.
        for (com.tormelin.bookread.text.textpanel.PageLayout laid : page(reader).getCurrentPages()) {
            for (ChapterPage paragraph : laid.getParagraphs()) {
                text.append(paragraph.getBuffer());
            }
        }
        return text.toString();
    }

    @Test
    public void nightModeFromTheBottomMenuDarkensThePage() throws Exception {
        TextViewerActivity reader = openReader();
        // The day colour is sampled before any change, as the value the page must return to.
        int day = pixel(reader);
        menuItem(reader, 1); // day and night, the second entry
        assertFalse(com.tormelin.bookread.setting.ReadSettings.getInstance().isDayMode());
        assertTrue(Integer.toHexString(pixel(reader)), pixel(reader) != day);
        com.tormelin.commonlib.utils.ThrottleGuard.reset(); // the double-tap throttle counts a second of real time
        // The same entry toggles back, once the throttle allows a second tap.
        menuItem(reader, 1);
        assertTrue(com.tormelin.bookread.setting.ReadSettings.getInstance().isDayMode());
        assertEquals(day, pixel(reader));
    }

    @Test
    public void backgroundSwatchFromTheSettingsBarColoursThePage() throws Exception {
        TextViewerActivity reader = openReader();
        com.tormelin.reader.Sight.tap(settingsPop(reader).findViewById(com.jr.changduxiaoshuo.R.id.bg_4));
        // the page is kept in RGB_565: the swatch's colour as such a bitmap holds it
        android.graphics.Bitmap swatch = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.RGB_565);
        swatch.eraseColor(0xFFD1ECD3);
        assertEquals(Integer.toHexString(pixel(reader)), swatch.getPixel(0, 0), pixel(reader));
    }

    @Test
    public void lineSpacingFromTheSettingsBarSpreadsTheLines() throws Exception {
        TextViewerActivity reader = openReader();
        // The line-spacing step is tapped in the settings sheet, and the page view's private
        // spacing field is read back.
        com.tormelin.reader.Sight.tap(settingsPop(reader).findViewById(com.jr.changduxiaoshuo.R.id.line_space_add));
        // the chapter is laid out again with the spacing one step wider, 15 to 16
        Field field = TextDraw.class.getDeclaredField("lineSpacing");
        field.setAccessible(true);
        assertEquals(16, field.getInt(page(reader)));
        assertTrue(pageText(reader), pageText(reader).contains("Night fell early on the Lantern Road"));
    }

    @Test
    public void settingsChosenInTheSheetAreKeptWhenTheReaderOpensAgain() throws Exception {
        TextViewerActivity reader = openReader();
        int size = textSize(reader);
        android.view.View sheet = settingsPop(reader);
        com.tormelin.reader.Sight.tap(sheet.findViewById(com.jr.changduxiaoshuo.R.id.size_add));
        com.tormelin.reader.Sight.tap(sheet.findViewById(com.jr.changduxiaoshuo.R.id.line_space_add));
        com.tormelin.reader.Sight.tap(sheet.findViewById(com.jr.changduxiaoshuo.R.id.bg_4));
        com.tormelin.reader.Sight.tap(sheet.findViewById(com.jr.changduxiaoshuo.R.id.light_progress));
        // The window brightness the bar tap gave, checked later on the third opening.
        float brightness = reader.getWindow().getAttributes().screenBrightness;
        com.tormelin.reader.Sight.tap(sheet.findViewById(com.jr.changduxiaoshuo.R.id.title_font_style));
        android.widget.ListView fonts = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.jr.changduxiaoshuo.R.id.font_type_list);
        // The free font's download button is tapped and the idle lets the fetch finish; only then
        // is its row tapped to choose it.
        com.tormelin.reader.Sight.tap(fonts.getChildAt(1).findViewById(com.jr.changduxiaoshuo.R.id.download));
        idle();
        com.tormelin.reader.Sight.tap(fonts.getChildAt(1));
        com.tormelin.reader.Sight.tap(settingsPop(reader).findViewById(com.jr.changduxiaoshuo.R.id.title_page_turn));
        com.tormelin.reader.Sight.tap(shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.jr.changduxiaoshuo.R.id.turn_page_no_tv));
        int turn = com.tormelin.bookread.setting.ReadSettings.getInstance().getPageTurnMode();
        int background = pixel(reader);
        // Finishing the reader leaves the main activity on the shelf, so `openReader` can tap the
        // row again.
        reader.finish();
        idle();
        TextViewerActivity again = openReader();
        Field spacing = TextDraw.class.getDeclaredField("lineSpacing");
        spacing.setAccessible(true);
        assertEquals(size + 1, textSize(again));
        assertEquals(16, spacing.getInt(page(again)));
        assertEquals(Integer.toHexString(pixel(again)), background, pixel(again));
        Field paint = TextDraw.class.getDeclaredField("paint");
        paint.setAccessible(true);
        assertEquals(com.tormelin.bookread.setting.color.FontManager.loadTypeface("Arvo"), ((android.graphics.Paint) paint.get(page(again))).getTypeface());
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        com.tormelin.reader.Sight.tap(settingsPop(again).findViewById(com.jr.changduxiaoshuo.R.id.title_page_turn));
        android.view.View turns = shadowOf(again.getApplication()).getLatestPopupWindow().getContentView();
        // The kept turn mode shows as the no-animation tab being selected in the reopened sheet.
        assertTrue(turns.findViewById(com.jr.changduxiaoshuo.R.id.turn_page_no_tv).isSelected()); // the sheet shows the turn kept
        assertEquals(turn, com.tormelin.bookread.setting.ReadSettings.getInstance().getPageTurnMode());
        // The page-turn sheet is dismissed so it does not cover the menu tapped next.
        shadowOf(again.getApplication()).getLatestPopupWindow().dismiss();
        // night mode from the menu, then the reader opened once more
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        menuItem(again, 1);
        int night = pixel(again);
        assertEquals(size + 1, textSize(again)); // the size chosen by day, kept at night
        again.finish();
        idle();
        TextViewerActivity third = openReader();
        assertFalse(com.tormelin.bookread.setting.ReadSettings.getInstance().isDayMode());
        // The night colour must differ from the chosen background, or the night check below would
        // prove nothing.
        assertTrue(night != background);
        assertEquals(Integer.toHexString(pixel(third)), night, pixel(third));
        // the bar's brightness lights the night (by day the code follows the system's)
        assertEquals(brightness, third.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(size + 1, textSize(third));
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        menuItem(third, 1); // and by day again
        assertEquals(size + 1, textSize(third));
    }

    @Test
    public void aFontDownloadedFromTheFontSheetSetsTheText() throws Exception {
        // The font sheet lists three rows. Downloading the free one installs it and choosing it
        // sets the page's typeface; the paid one neither installs nor gets chosen.
        TextViewerActivity reader = openReader();
        com.tormelin.reader.Sight.tap(settingsPop(reader).findViewById(com.jr.changduxiaoshuo.R.id.title_font_style));
        android.widget.ListView list = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.jr.changduxiaoshuo.R.id.font_type_list);
        // Row 0 is the default font; rows 1 and 2 are the server's free and paid fonts, in that
        // order.
        assertEquals(3, list.getAdapter().getCount()); // the default, then the stand-in's free and paid fonts
        com.tormelin.reader.Sight.shot("reader-fonts");
        com.tormelin.reader.Sight.tap(list.getChildAt(1).findViewById(com.jr.changduxiaoshuo.R.id.download));
        idle();
        assertTrue(com.tormelin.bookread.setting.color.FontManager.isFontInstalled("Arvo"));
        com.tormelin.reader.Sight.tap(list.getChildAt(1));
        assertEquals("Arvo", com.tormelin.bookread.setting.ReadSettings.getInstance().getFontName());
        Field paint = TextDraw.class.getDeclaredField("paint");
        paint.setAccessible(true);
        assertEquals(com.tormelin.bookread.setting.color.FontManager.loadTypeface("Arvo"), ((android.graphics.Paint) paint.get(page(reader))).getTypeface());
        // the paid font is not bought: its download is refused, and tapping it chooses nothing
        com.tormelin.reader.Sight.tap(list.getChildAt(2).findViewById(com.jr.changduxiaoshuo.R.id.download));
        com.tormelin.reader.Sight.tap(list.getChildAt(2));
        assertFalse(com.tormelin.bookread.setting.color.FontManager.isFontInstalled("Rubik"));
        assertEquals("Arvo", com.tormelin.bookread.setting.ReadSettings.getInstance().getFontName());
    }

    @Test
    public void brightnessBarLightsTheScreenAndFollowSystemGivesItBack() throws Exception {
        TextViewerActivity reader = openReader();
        android.view.View sheet = settingsPop(reader);
        com.jaygoo.widget.RangeSeekBar bar = sheet.findViewById(com.jr.changduxiaoshuo.R.id.light_progress);
        com.tormelin.reader.Sight.tap(bar);
        assertFalse(com.tormelin.bookread.setting.ReadSettings.getInstance().isFollowSystemBrightness());
        float dragged = reader.getWindow().getAttributes().screenBrightness;
        // The window must carry exactly the bar's progress converted for the screen, to within
        // 0.001.
        assertEquals(com.tormelin.bookread.common.BrightnessRegulator.toScreenBrightness((int) bar.getProgress(), true), dragged, 0.001f);
        assertTrue(dragged > 0);
        com.tormelin.reader.Sight.tap(sheet.findViewById(com.jr.changduxiaoshuo.R.id.follow_sys));
        assertTrue(com.tormelin.bookread.setting.ReadSettings.getInstance().isFollowSystemBrightness());
        // BRIGHTNESS_OVERRIDE_NONE, -1, tells the window to use the system's brightness again.
        assertEquals(android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** The colour at the page's left margin, halfway down, in a frame drawn now. */
    static int pixel(TextViewerActivity reader) throws Exception {
        // Halfway down the page: for a view 1000 px high, y is 500.
        return pixel(reader, page(reader).getHeight() / 2);
    }

    /** The page's own pixel at its left edge, y down from its top. */
    static int pixel(TextViewerActivity reader, int y) throws Exception {
        // A fresh ARGB_8888 frame is drawn each call, so the colour reflects the settings as of
        // now. It is read at x 2, inside the left margin and clear of the text.
        TextDraw view = page(reader);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(2, y);
    }

    /**
     * Text size is a private field of the page view, read by reflection on the current view.
     */
    static int textSize(TextViewerActivity reader) throws Exception {
        Field field = TextDraw.class.getDeclaredField("textSize");
        field.setAccessible(true);
        return field.getInt(page(reader));
    }

    /** Opens the settings pop-up, the menu's last entry, and returns its sheet. */
    static android.view.View settingsPop(TextViewerActivity reader) throws Exception {
        // The last entry is found from the adapter's count, so settings stays the target even if
        // the grid's entries change in number.
        android.widget.GridView menu = reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView);
        menuItem(reader, menu.getAdapter().getCount() - 1);
        com.tormelin.reader.Sight.shot("reader-settings");
        // The sheet is taken as the latest pop-up the app showed, so nothing else may open a
        // pop-up between the tap and this read.
        return shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * `performClick` runs the click handler directly with no touch events; the idle lets whatever
     * it starts finish.
     */
    static void click(android.view.View view) throws Exception {
        view.performClick();
        idle();
    }

    /** Opens the reader's menu (a tap on the page's centre) unless it shows, and taps an entry of its bottom grid. */
    static void menuItem(TextViewerActivity reader, int position) throws Exception {
        // `getChildAt` uses the visible child index, which equals the adapter position here
        // because the whole grid is on screen.
        android.widget.GridView menu = reader.findViewById(com.jr.changduxiaoshuo.R.id.dragGridView);
        // The centre tap opens the menu only when it is hidden; a tap while it shows would close
        // it instead.
        if (!menu.isShown()) {
            tap(page(reader), 0.5f);
        }
        com.tormelin.reader.Sight.tap(menu.getChildAt(position));
        idle();
    }
}

/*
 * Drives the reader from the shelf by taps and touch events against the server from
 * ReaderJobsTest.serve, under native graphics so text is measured and screenshots are taken as
 * drawn. openFromShelf opens a book and clears the reading reward, and longPress makes a selection
 * that brings up the note menu. Each test then checks what the menu's actions store: marks in
 * ReadState, notes in NoteRepository, comments and likes on the page, and ratings and error
 * reports in server.readerActions. @After stops the server and clears downloaded parts and the
 * dialog flag for the next test.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;

/** Notes, paragraph comments, the chapter rating and the error report, from the start by sight. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesJobsTest {
    private ContentServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The server is served before the app starts, so the app's first requests reach it.
        server = ReaderJobsTest.serve();
        main = com.tormelin.store.ShelfJobsTest.start(); // launcher intent, Agree, the start's pop-ups closed
    }

    @After
    public void stop() {
        server.stop();
        com.tormelin.reader.pay.PaywallBuyTest.noPartsDownloaded(); // nor a part of this test's own for the next
        // isShowing is static and would otherwise carry into the next test's start.
        PrivacyAlertDialog.isShowing = false;
    }

    /** Taps the book on the shelf and returns the reader it opens. */
    TextViewerActivity openFromShelf() throws Exception {
        return openFromShelf("The Lantern Road");
    }

    TextViewerActivity openFromShelf(String title) throws Exception {
        RecyclerView shelf = main.findViewById(R.id.my_list);
        Sight.tap(com.tormelin.store.ShelfJobsTest.rowShowing(shelf, title));
        // startedFrom gives the intent that started TextViewerActivity, or null, which the next
        // line reports.
        Intent intent = ReaderJobsTest.startedFrom(main, TextViewerActivity.class);
        assertNotNull("the reader is started", intent);
        // Built from that intent, so the reader opens the book that was tapped.
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        Sight.settle();
        ReaderJobsTest.pageText(reader);
        closeReward(reader);
        return reader;
    }

    /** The day's reading reward, laid over the top of the page, is closed. */
    public static void closeReward(TextViewerActivity reader) throws Exception {
        PopupWindow reward = shadowOf(reader.getApplication()).getLatestPopupWindow();
        // Closed only when the reward shows and has a close view; otherwise nothing is tapped.
        if (reward != null && reward.isShowing() && reward.getContentView().findViewById(R.id.close) != null) {
            Sight.tap(reward.getContentView().findViewById(R.id.close));
        }
    }

    /**
     * A finger held on the page at (x, y) for a second and lifted, again (as a user would) while no note menu shows:
     * a press within a second of the chapter's layout, which an answer arriving late lays out again, is no long press.
     */
    static void longPress(TextDraw view, float x, float y) throws Exception {
        // Up to three tries; a showing menu with a notes list ends the loop early, and after three
        // failures the method returns without one, leaving the caller's checks to fail.
        for (int i = 0; i < 3; i++) {
            ReaderJobsTest.idle();
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            ReaderJobsTest.idle();
            // The UP keeps the DOWN's time and takes the current uptime, so the hold lasts as long
            // as the idle in between advanced the clock.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            ReaderJobsTest.idle();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (menu != null && menu.isShowing() && menu.getContentView().findViewById(R.id.notes) != null) {
                return;
            }
        }
    }

    @Test
    public void aNoteOnASelectionShowsItsMarkAtOnce() throws Exception {
        TextViewerActivity reader = openFromShelf("The Tea House Detective"); // 10004, whose part 1 is longer than a page
        TextDraw view = ReaderJobsTest.page(reader);
        longPress(view, view.getWidth() / 2f, view.getHeight() / 3f);
        PopupWindow menu = shadowOf(reader.getApplication()).getLatestPopupWindow();
        Sight.shot("notes-menu");
        RecyclerView notes = menu.getContentView().findViewById(R.id.notes);
        // Read before the menu is used, so it still holds the selection's position for the mark
        // check.
        com.tormelin.bookread.book.BookPosition selection = com.tormelin.bookread.ReadState.getCurrentBook();
        String selected = view.getSelectedText(selection).toString();
        Sight.tap(Sight.row(notes, 1)); // my notes
        assertNotNull(ReaderJobsTest.startedFrom(reader, com.tormelin.bookread.note.ParagraphMarkActivity.class));
        // the mark is there at once, as the page draws it
        java.util.List<com.tormelin.bookread.book.BookPosition> marks = com.tormelin.bookread.ReadState.getBooks();
        assertNotNull(marks);
        // Exactly one mark after the first note, and it must end where the selection ended.
        assertEquals(1, marks.size());
        assertEquals(selection.getEndOffset(), marks.get(0).getEndOffset());
        Sight.shot("notes-mark");
        // a second note, on part 1's last page turned back to from part 2 (the chapter the reader loaded last): each note stores the text selected for it
        for (int i = 0; i < 6 && !ReaderJobsTest.pageText(reader).contains("The baker's cat"); i++) {
            ReaderJobsTest.tap(ReaderJobsTest.page(reader), 0.9f);
        }
        ReaderJobsTest.tap(ReaderJobsTest.page(reader), 0.1f);
        view = ReaderJobsTest.page(reader);
        // The page text is the assertion's message, so a failure shows which page was reached.
        assertTrue(ReaderJobsTest.pageText(reader), ReaderJobsTest.pageText(reader).contains("counting the puddles"));
        // An eighth of the way down, to select from the top of that page.
        longPress(view, view.getWidth() / 2f, view.getHeight() / 8f);
        String second = view.getSelectedText(com.tormelin.bookread.ReadState.getCurrentBook()).toString();
        assertTrue(second, second.startsWith("When the rain stopped"));
        Sight.tap(Sight.row(shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.notes), 1));
        java.util.List<com.tormelin.bookread.note.db.entry.NoteEntry> stored = new java.util.ArrayList<>();
        // Notes for book 10004 and "0" are collected through the callback; the idle lets it run
        // before the count is checked, and they must come back in the order the notes were made.
        com.tormelin.bookread.note.db.repository.NoteRepository.getInstance().queryNotes("10004", "0", stored::addAll);
        ReaderJobsTest.idle();
        assertEquals(2, stored.size());
        assertEquals(selected, stored.get(0).noteContent);
        assertEquals(second, stored.get(1).noteContent);
    }

    /** A finger held on the text shows the magnifier over it, until it is lifted. */
    @Test
    public void aFingerHeldOnTheTextShowsTheMagnifier() throws Exception {
        TextViewerActivity reader = openFromShelf("The Tea House Detective");
        TextDraw view = ReaderJobsTest.page(reader);
        float x = view.getWidth() / 2f, y = view.getHeight() / 3f;
        PopupWindow shown = null;
        for (int i = 0; i < 3 && shown == null; i++) { // a press within a second of the layout is no long press
            ReaderJobsTest.idle();
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            ReaderJobsTest.idle();
            PopupWindow latest = shadowOf(reader.getApplication()).getLatestPopupWindow();
            // The magnifier is the pop-up whose content is a ZoomView, and it is caught while the
            // finger is still down.
            if (latest != null && latest.isShowing() && latest.getContentView() instanceof com.tormelin.bookread.text.textpanel.ZoomView) {
                shown = latest;
                Sight.shot("notes-magnifier");
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            ReaderJobsTest.idle();
        }
        assertNotNull("the magnifier shows", shown);
        // Once the finger is lifted, the same pop-up must be hidden.
        assertFalse(shown.isShowing());
    }

    @Test
    public void commentOnASelectionIsOnTheSelectedParagraph() throws Exception {
        TextViewerActivity reader = openFromShelf();
        TextDraw view = ReaderJobsTest.page(reader);
        longPress(view, view.getWidth() / 2f, view.getHeight() / 3f);
        String selected = view.getSelectedText(com.tormelin.bookread.ReadState.getCurrentBook()).toString();
        RecyclerView notes = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.notes);
        Sight.tap(Sight.row(notes, 0)); // comment
        Intent intent = ReaderJobsTest.startedFrom(reader, com.tormelin.bookread.note.ParagraphMarkActivity.class);
        assertNotNull(intent);
        // The write screen gets the selected text and the paragraph it sits in.
        assertEquals(selected, intent.getStringExtra("content_key"));
        assertEquals(2, intent.getIntExtra("para_index", -1)); // the text paragraph, after the title's
        org.robolectric.android.controller.ActivityController<com.tormelin.bookread.note.ParagraphMarkActivity> screen = Robolectric.buildActivity(com.tormelin.bookread.note.ParagraphMarkActivity.class, intent).setup();
        com.tormelin.bookread.note.ParagraphMarkActivity write = screen.get();
        ((android.widget.EditText) write.findViewById(R.id.editText_content)).setText("A fine lantern");
        Sight.shot("notes-comment-write");
        Sight.tap(write.findViewById(R.id.para_send));
        assertTrue(write.isFinishing());
        // Sending finished the write screen; it is torn down and its result handed back to the
        // reader, as the system would do.
        screen.pause().stop().destroy();
        shadowOf(reader).receiveResult(intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        ReaderJobsTest.idle();
        // the paragraph's badge, where the page draws it
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // The paragraph's "selection" field is read by name, and then that object's "r2"
        // rectangle.
        Object badge = ReaderJobsTest.field(view.getCurrentPage().getParagraphs().get(2), "selection");
        android.graphics.Rect r = (android.graphics.Rect) ReaderJobsTest.field(badge, "r2");
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // A 50 ms press at the badge's centre counts as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        ReaderJobsTest.idle();
        // The reader's noteDialog field holds the pop-up with the comment list.
        PopupWindow pop = (PopupWindow) ReaderJobsTest.field(reader, "noteDialog");
        assertTrue(pop.isShowing());
        android.widget.ListView list = pop.getContentView().findViewById(R.id.list_mark);
        View row = list.getChildAt(0);
        assertEquals("A fine lantern", ((android.widget.TextView) row.findViewById(R.id.content)).getText().toString());
        Sight.tap(row.findViewById(R.id.zan_wrapper)); // like (31004)
        // The like count changes at once: 1 after the like, 0 after the unlike.
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.zan)).getText().toString());
        Sight.shot("notes-comment-liked");
        Thread.sleep(1100); // a second later (the like button takes one tap a second)
        Sight.tap(row.findViewById(R.id.zan_wrapper)); // and unlike
        assertEquals("0", ((android.widget.TextView) row.findViewById(R.id.zan)).getText().toString());
    }

    @Test
    public void aChapterRatedWithTheStarsReachesTheServer() throws Exception {
        // part 1 one paragraph of some three pages: part 2, laid out after it, has its circles higher on its page
        StringBuilder miles = new StringBuilder("The lantern swung");
        // The 110 words after the opening make one long paragraph: "The lantern swung mile1 mile2
        // … mile110."
        for (int i = 1; i <= 110; i++) {
            miles.append(" mile").append(i);
        }
        // Replaces the first book's first chapter text in the server's catalogue before the book
        // is opened.
        server.getCatalogue().getJSONArray("books").getJSONObject(0).getJSONArray("chapters").getJSONObject(0).put("text", miles + ".");
        com.tormelin.reader.pay.PaywallBuyTest.noPartsDownloaded(); // not the part 1 an earlier test downloaded
        TextViewerActivity reader = openFromShelf();
        TextDraw view = ReaderJobsTest.page(reader);
        ReaderJobsTest.tap(view, 0.9f); // on by taps on the right side to part 1's last page
        ReaderJobsTest.tap(view, 0.9f);
        ReaderJobsTest.pageText(reader);
        closeReward(reader); // the reading reward's pop, come over the top of the page
        com.tormelin.bookread.text.readfile.ScorePage score = null;
        // The last ScorePage among the page's paragraphs is the one kept.
        for (com.tormelin.bookread.text.readfile.ChapterPage paragraph : view.getCurrentPage().getParagraphs()) {
            if (paragraph instanceof com.tormelin.bookread.text.readfile.ScorePage) {
                score = (com.tormelin.bookread.text.readfile.ScorePage) paragraph;
            }
        }
        assertNotNull("the chapter ends with its score block", score);
        // the fourth star, where the page draws it
        java.lang.reflect.Field field = com.tormelin.bookread.text.readfile.ViewPage.class.getDeclaredField("view");
        field.setAccessible(true);
        View block = (View) field.get(score);
        View star = block.findViewById(R.id.score_4);
        // x starts at the star's centre within its parent; y also adds score.getWidthValue() to
        // place the block on the page.
        float x = star.getLeft() + star.getWidth() / 2f, y = score.getWidthValue() + star.getTop() + star.getHeight() / 2f;
        // Each ancestor's left and top up to the block is added, turning the star's centre into
        // block coordinates; for example, a star at left 40 and width 20 in a row at left 100
        // gives x = 150.
        for (View parent = (View) star.getParent(); parent != block; parent = (View) parent.getParent()) {
            x += parent.getLeft();
            y += parent.getTop();
        }
        // Cleared so that taps made earlier in the test do not throttle this one.
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ReaderJobsTest.idle();
        // The fourth star is selected and the fifth is not: a score of 4.
        assertTrue(star.isSelected());
        assertTrue(!block.findViewById(R.id.score_5).isSelected());
        Sight.shot("notes-rating");
        // a moment later a tap on the right side, level with the stars, turns into part 2 and sends the score
        Thread.sleep(1100);
        long at = SystemClock.uptimeMillis();
        // The same y as the stars, at 0.9 of the width: the page takes it as a turn forward, not
        // as a star.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, view.getWidth() * 0.9f, y, 0));
        ReaderJobsTest.idle();
        assertTrue(ReaderJobsTest.pageText(reader).startsWith("Chapter 2"));
        Sight.shot("notes-rated-next-part");
        // Stored for book 10001, chapter 1000101, the part that was just rated.
        assertEquals(4, server.readerActions.getRating("10001", "1000101"));
    }
    @Test
    public void anErrorReportFromTheTopMenuReachesTheServer() throws Exception {
        TextViewerActivity reader = openFromShelf();
        // The reward can come over the page at any point, so it is closed both before and after
        // the taps.
        closeReward(reader);
        ReaderJobsTest.tap(ReaderJobsTest.page(reader), 0.9f); // the right side: part 2
        ReaderJobsTest.tap(ReaderJobsTest.page(reader), 0.5f); // the centre: the menu
        closeReward(reader);
        Sight.tap(reader.findViewById(R.id.btn_right)); // the top bar's menu
        Sight.shot("notes-top-menu");
        Sight.tapText("Report an error");
        Intent intent = ReaderJobsTest.startedFrom(reader, ReadErrorReportActivity.class);
        assertNotNull("the report screen is started", intent);
        // Built from the started intent, so the screen names the book and chapter the reader was
        // on.
        ReadErrorReportActivity report = Robolectric.buildActivity(ReadErrorReportActivity.class, intent).setup().get();
        Sight.settle();
        assertEquals("The Lantern Road", ((android.widget.TextView) report.findViewById(R.id.bookName)).getText().toString());
        assertEquals("Chapter 2", ((android.widget.TextView) report.findViewById(R.id.chapterName)).getText().toString());
        Sight.tap(report.findViewById(R.id.error_report_type_2));
        ((android.widget.TextView) report.findViewById(R.id.comment)).setText("A line is missing");
        Sight.shot("notes-error-report");
        Sight.tap(report.findViewById(R.id.commit));
        assertEquals(1, server.readerActions.getErrorReports().size());
        // The report stores what was sent: type 2 from the second choice, part 2's chapter id and
        // the typed feedback.
        assertEquals("2", server.readerActions.getErrorReports().get(0).get("ErrorTypeId"));
        assertEquals("10001", server.readerActions.getErrorReports().get(0).get("BookId"));
        assertEquals("1000102", server.readerActions.getErrorReports().get(0).get("ChapterId"));
        assertEquals("A line is missing", server.readerActions.getErrorReports().get(0).get("FeedBack"));
        assertTrue(report.isFinishing());
        // Some toast must have been shown; its text is not checked.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the app's shelf, shelf management, reading history and search under Robolectric from a
 * launcher start, then checks both the screens and the test server's raw answers. Before each test
 * the server is restarted and the stores emptied, so every test starts from the same shelf.
 * start() brings MainActivity up and clears its dialog and pop-ups; taps then leave intents
 * behind, and opened() turns the matching one into a live activity. rowShowing() finds list rows
 * by their text, and onServer() reads an action's answer so a test can see that a delete or toggle
 * reached the server.
 */
package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.ReadHistoryActivity;
import com.tormelin.reader.activity.ShelfChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The shelf's jobs as a user does them from the start: the shelf, managing it, the reading history and the search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfJobsTest extends StoreJobsBase {
    /**
     * Runs before every test, so deletions, pushes and history from an earlier test never leak
     * into the next one; the new server must be pointed at before any screen sends a request.
     */
    @Before
    public void freshServerAndStorage() throws Exception {
        // each job starts from the catalogue's own shelf and an empty reading history
        server.stop();
        // The inherited server field is replaced, so the next reset stops this instance and not
        // the one already stopped.
        server = StoreScreensTest.startOnDefaultPort();
        StoreScreensTest.pointAtDefaultHost(server);
        Sight.giveStorage();
        // the book cache keeps an earlier test's database, and with it the books read there (kept on the phone)
        com.tormelin.bookread.text.ReaderJobsTest.freshStores();
    }

    /** The README's start: MainActivity from a launcher intent, the privacy dialog agreed to. */
    public static MainActivity start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume with the launcher intent, as the system does on a
        // cold start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Sight.settle();
        // The privacy dialog must already be the latest dialog shown; the tap on its agree button
        // lets the start's pop-ups follow.
        Sight.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button2)); // the privacy dialog's "Agree"
        // the start's pop-ups (an image, then the week's sign-in) are closed as a user closes them:
        // the close button, or a tap beside a pop-up that closes on an outside touch
        for (int round = 0; round < 3; round++) {
            // Three rounds are used because each pop-up only appears after the one before is
            // closed and the looper has settled; one showing up after the third round stays open.
            Sight.settle();
            // A copy of the window list is walked, so windows closed by a tap don't change the
            // list during the loop.
            for (View root : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
                View close = root.findViewById(R.id.close);
                // The activity's own window and hidden windows are left alone; only a visible
                // extra window counts as a pop-up.
                if (root == main.getWindow().getDecorView() || !root.isShown()) {
                    continue;
                } else if (close != null && close.isShown()) {
                    Sight.tap(close);
                } else if (root.getClass().getSimpleName().equals("PopupDecorView")) {
                    // The position doesn't matter for ACTION_OUTSIDE; the event alone tells the
                    // pop-up a touch landed beside it.
                    MotionEvent outside = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
                    root.dispatchTouchEvent(outside);
                    // The event was obtained from the pool, so it is handed back once dispatched.
                    outside.recycle();
                }
            }
        }
        return main;
    }

    /** The screen that the last taps started, opened as the system opens it. */
    public static <T extends Activity> T opened(Class<T> screen) throws Exception {
        // Up to 20 rounds: each drains every started intent and, if none matched, settles and
        // looks again; if a screen starts one round late, round 0 finds nothing and round 1 finds
        // it.
        Intent intent = null;
        for (int i = 0; i < 20 && intent == null; i++) {
            Intent next;
            // Intents for other screens are dropped while draining; if the class was started
            // twice, the later intent is kept.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Each started intent is expected to name its component, as explicit intents do;
                // the class name is compared in full.
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    intent = next;
                }
            }
            if (intent == null) {
                Sight.settle();
            }
        }
        assertNotNull(screen.getSimpleName() + " is started", intent);
        // The captured intent is passed in so the screen sees the same extras as it would on a
        // phone.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Sight.settle();
        return activity;
    }

    /** The list's row that shows the text, as the list lays it out. */
    public static View rowShowing(RecyclerView list, String text) throws Exception {
        // Rows are tried from the first, so the first row that shows the text is returned even if
        // later rows show it too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Sight.row(list, i);
            if (Sight.findText(row, text) != null) {
                return row;
            }
        }
        // No match fails the calling test at once rather than returning null.
        throw new AssertionError("no row shows " + text);
    }

    /** Opens The Lantern Road, then The Tea House Detective, from the shelf, and the shelf menu's reading history. */
    static ReadHistoryActivity readTwoBooksAndOpenTheHistory() throws Exception {
        // The Tea House Detective is opened last, which makes it the newest entry; the history
        // tests rely on that order for row 0.
        MainActivity main = start();
        RecyclerView shelf = main.findViewById(R.id.my_list);
        // opening a book asks for its chapters (1007): the server keeps that as reading history
        Sight.tap(rowShowing(shelf, "The Lantern Road"));
        Sight.tap(rowShowing(shelf, "The Tea House Detective"));
        // The shelf menu must be opened before its history entry can be tapped.
        Sight.tap(main.findViewById(R.id.manager_btn_black));
        Sight.tap(main.findViewById(R.id.to_view_history));
        return opened(ReadHistoryActivity.class);
    }

    static String onServer(int action) throws Exception {
        // The URL comes from the app's own builder, so the test asks the same host and action
        // format the app uses.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(new com.tormelin.commonlib.net.UrlBuilder(false).buildUrlWithAction(action)).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole body a single token; an empty body makes next()
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void shelfShowsItsBooksAndOneOpensInTheReader() throws Exception {
        MainActivity main = start();
        RecyclerView shelf = main.findViewById(R.id.my_list);
        // Row 0 of the shelf is the search bar, so books start at row 1.
        assertNotNull(Sight.findText(Sight.row(shelf, 0), "Search books"));
        rowShowing(shelf, "The Tea House Detective");
        View book = rowShowing(shelf, "The Lantern Road");
        Sight.shot("shelf");
        Sight.tap(book);
        TextViewerActivity reader = opened(TextViewerActivity.class);
        assertFalse(reader.isFinishing());
        Sight.shot("shelf-reader");
    }

    @Test
    public void backFromReadingTheShelfWithNoTopBooksShowsTheBookReadFirst() throws Exception {
        MainActivity main = start(); // the server has no top books: its shelf answer says "Tops": null
        RecyclerView shelf = main.findViewById(R.id.my_list);
        Sight.tap(rowShowing(shelf, "The Tea House Detective"));
        TextViewerActivity reader = StorePath.follow(main, TextViewerActivity.class);
        reader.onBackPressed();
        StorePath.closed(reader);
        // back on the shelf, MainActivity resumes and loads the shelf anew, a book read now kept on the phone
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Sight.settle();
        Sight.shot("shelf-back-from-reading");
        // Row 1 is the first book after the search bar: the book just read sits there, ahead of
        // The Lantern Road.
        assertNotNull(Sight.findText(Sight.row(shelf, 1), "The Tea House Detective"));
        rowShowing(shelf, "The Lantern Road");
    }

    @Test
    public void managingTheShelfDeletesABookAndTogglesItsPush() throws Exception {
        MainActivity main = start();
        Sight.tap(main.findViewById(R.id.manager_btn_black));
        Sight.shot("shelf-menu");
        Sight.tap(main.findViewById(R.id.to_charge_shelf));
        ShelfChangeActivity change = opened(ShelfChangeActivity.class);
        RecyclerView books = change.findViewById(R.id.book_list);
        Sight.tap(rowShowing(books, "The Tea House Detective"));
        TextView delete = change.findViewById(R.id.del_book);
        // The count in the label follows the selection: one row ticked gives "Delete (1)".
        assertEquals("Delete (1)", delete.getText().toString());
        Sight.shot("manage");
        Sight.tap(delete);
        Sight.shot("manage-delete");
        Sight.tap(change.findViewById(R.id.del_confirm));
        assertFalse(onServer(9064).contains("10004"));
        // Two books before the delete leave one on the list.
        assertEquals(1, books.getAdapter().getItemCount());

        Sight.tap(rowShowing(books, "The Lantern Road"));
        Sight.tap(change.findViewById(R.id.edit_book));
        TextView push = change.findViewById(R.id.change_update);
        // The label names the action a tap would take, so "Close" means update notices are
        // currently on and "Open" means they are off.
        assertEquals("Close", push.getText().toString()); // the shelf's books get update notices
        Sight.shot("manage-push");
        Sight.tap(push);
        assertEquals("Open", push.getText().toString());
        // After the toggle the server's 1014 answer must hold the kept book with status 0.
        assertTrue(onServer(1014), onServer(1014).contains("\"bookID\":\"10001\",\"status\":0"));
    }

    @Test
    public void readingHistoryShowsTheBooksReadAndDeletesOneThenAll() throws Exception {
        ReadHistoryActivity history = readTwoBooksAndOpenTheHistory();
        RecyclerView list = history.findViewById(R.id.read_history);
        // Row 0 is the newest entry, the book opened last by the helper.
        View newest = Sight.row(list, 0);
        assertNotNull(Sight.findText(newest, "The Tea House Detective"));
        String time = ((TextView) newest.findViewById(R.id.update_time)).getText().toString();
        // The time is a full timestamp such as "2020-01-31 09:05:00".
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        Sight.shot("history");
        Sight.tap(newest.findViewById(R.id.del_history));
        assertEquals(1, list.getAdapter().getItemCount());
        // After the row delete, the server's 8102 answer must no longer contain "10004".
        assertFalse(onServer(8102).contains("10004"));

        Sight.tapText("Clear all");
        Sight.shot("history-clear");
        Sight.tap(history.findViewById(R.id.del_confirm));
        // After Clear all and its confirm, the list is empty and its empty-state view takes the
        // list's place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(history.findViewById(R.id.none_date).isShown());
        assertTrue(onServer(8102), onServer(8102).contains("\"readingHistorys\":[]"));
    }

    @Test
    public void turningThePhoneShowsEachBookOnceInTheReadingHistory() throws Exception {
        ReadHistoryActivity history = readTwoBooksAndOpenTheHistory();
        // the phone turned: the system makes the screen anew, its view model kept
        RuntimeEnvironment.setQualifiers("+land");
        history.recreate();
        Sight.settle();
        RecyclerView list = null;
        // The old activity's views are stale after recreate, so the shown window holding the list
        // is searched for; if several are shown, the last one wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            list = root.isShown() && root.findViewById(R.id.read_history) != null ? root.findViewById(R.id.read_history) : list;
        }
        Sight.shot("history-turned");
        // Two rows, not four: the rebuilt screen must not load the history a second time on top of
        // the kept rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(Sight.findText(Sight.row(list, 1), "The Lantern Road"));
    }

    @Test
    public void searchByTitleAndByAuthorShowsResultsSuggestionsAndHistory() throws Exception {
        MainActivity main = start();
        RecyclerView shelf = main.findViewById(R.id.my_list);
        Sight.tap(Sight.row(shelf, 0).findViewById(R.id.search_bg));
        FragmentWrapperActivity search = opened(FragmentWrapperActivity.class);
        EditText field = search.findViewById(R.id.search_et);
        Sight.tap(field);
        field.setText("Salt");
        Sight.settle(); // the suggestions come a second after the typing stops
        Sight.settle();
        ListView tips = search.findViewById(R.id.search_tip_list);
        View tip = null;
        // Only the tips list's laid-out children are searched; a suggestion scrolled out of view
        // would not be found.
        for (int i = 0; i < tips.getChildCount() && tip == null; i++) {
            tip = Sight.findText(tips.getChildAt(i), "Salt and Iron");
        }
        assertNotNull("a suggestion shows the title", tip);
        Sight.shot("search-suggestions");
        Sight.tap(tip);
        RecyclerView results = search.findViewById(R.id.search_list);
        assertNotNull(Sight.findText(Sight.row(results, 0), "Salt and Iron"));
        assertNotNull(Sight.findText(Sight.row(results, 0), "Two rival smiths are forced to forge"));
        // The heading quotes the chosen suggestion, showing the search ran on the tip's full title
        // and not the typed "Salt".
        assertEquals("Results for \"Salt and Iron\"", ((TextView) search.findViewById(R.id.search_work_tv)).getText().toString());
        Sight.shot("search-results");

        Sight.tap(search.findViewById(R.id.remove_tv));
        field.setText("Han Yu");
        // A search is also started by the keyboard's search key, with no suggestion tapped.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        Sight.settle();
        assertNotNull(Sight.findText(Sight.row(results, 0), "The Tea House Detective"));
        assertEquals("Results for \"Han Yu\"", ((TextView) search.findViewById(R.id.search_work_tv)).getText().toString());

        Sight.tap(search.findViewById(R.id.remove_tv));
        View history = search.findViewById(R.id.search_history_flex);
        // An earlier search must show up as a tappable entry in the search history.
        assertNotNull(Sight.findText(history, "Han Yu"));
        Sight.shot("search-history");
        // Tapping a history entry runs that search again and fills the same results list.
        Sight.tap(Sight.findText(history, "Salt and Iron"));
        assertNotNull(Sight.findText(Sight.row(results, 0), "Salt and Iron"));
    }

    @Test
    public void searchingNothingAsksForATitleOrAuthor() throws Exception {
        MainActivity main = start();
        Sight.tap(Sight.row((RecyclerView) main.findViewById(R.id.my_list), 0).findViewById(R.id.search_bg));
        FragmentWrapperActivity search = opened(FragmentWrapperActivity.class);
        EditText field = search.findViewById(R.id.search_et);
        // Spaces alone count as nothing typed: a toast asks for input and the default layout stays
        // shown.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Sight.settle();
        assertTrue(ShadowToast.showedToast("Type a title or an author to search"));
        assertTrue(search.findViewById(R.id.default_layout).isShown());
    }

}

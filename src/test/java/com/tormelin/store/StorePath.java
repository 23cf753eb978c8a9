/*
 * Static helpers take tests from the app's start to the store and on to the screens that taps
 * open. follow turns the intent a tap started into a real activity through an ActivityController.
 * It keeps that controller in OPENED so that closed can later take the same activity down. store
 * and featured chain these steps into the common path to a book's detail page.
 */
package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** The user's way into the store: the start, the privacy dialog's Agree, the Store tab, and the screens a tap opens. */
public final class StorePath {
    /**
     * Keyed by the Activity object itself; an entry stays until closed removes it, so closed works
     * only for screens that follow opened.
     */
    private static final Map<Activity, ActivityController<?>> OPENED = new HashMap<>();

    private StorePath() {
    }

    /** The start (ShelfJobsTest.start: launcher intent, Agree, the start's pop-ups closed), then the Store tab tapped. */
    public static MainActivity store() throws Exception {
        Sight.giveStorage();
        MainActivity main = ShelfJobsTest.start();
        Sight.tapText("Store");
        return main;
    }

    /** The screen that the last tap on the screen from started, opened as the system opens it. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is followed once; if nothing was started the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.put(controller.get(), controller);
        Sight.settle();
        return controller.get();
    }

    /** A screen that finished itself goes away as the system takes it down (its window with it). */
    public static void closed(Activity screen) throws Exception {
        assertTrue(screen + " is not finishing", screen.isFinishing());
        // The controller pauses, stops and destroys the activity, the order the system uses to
        // remove a finished activity; a screen not in OPENED gives null here and fails.
        OPENED.remove(screen).pause().stop().destroy();
        Sight.settle();
    }

    /** Store tab, the featured card's book at position tapped: its detail page. */
    public static BookDetail2Activity detail(int position) throws Exception {
        return featured(store(), position);
    }

    /** The store page shown, the featured card's book at position tapped: its detail page. */
    public static BookDetail2Activity featured(MainActivity main, int position) throws Exception {
        RecyclerView cards = main.findViewById(R.id.store_index_list);
        RecyclerView featured = Sight.row(cards, 0).findViewById(R.id.book_list);
        Sight.tap(Sight.row(featured, position));
        return follow(main, BookDetail2Activity.class);
    }
}

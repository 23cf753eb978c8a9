/*
 * Shared steps for the Robolectric job tests here: start brings up a ContentServer at DEFAULT_PORT
 * and points AppConfig and UrlBuilder at it, launch builds MainActivity and clears the start's
 * dialog and pop-up, and tapTo turns a tap's started intent into a live screen. The static opened
 * list links tapTo to closeFinished, which destroys screens that have finished. freshProcessState
 * empties that list and other statics, so tests call start first and call freshProcessState in
 * their @After. await runs the main looper until a server answer shows on screen.
 */
package com.tormelin.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.pop.PopDispatcher;
import com.tormelin.reader.Sight;

import com.tormelin.reader.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Starts the content-server stand-in where the app's host setting points (127.0.0.1). */
final class StandIn {
    private StandIn() {
    }

    static ContentServer start() throws Exception {
        // Statics are reset before the server starts, so nothing an earlier test left behind runs
        // against the new server.
        freshProcessState();
        // The loop has no bound of its own; the catch gives up on the 601st BindException (i ==
        // 600), after about 600 × 200 ms, some two minutes of waiting.
        for (int i = 0; ; i++) { // the address the app's host setting names; other test runs may hold it a while
            try {
                ContentServer server = ContentServer.start(ContentServer.DEFAULT_PORT);
                // back to the host setting, should an earlier test in this JVM have moved it
                AppConfig.hostUrl = server.getApiUrl();
                AppConfig.hostUrlBackup = server.getApiUrl();
                UrlBuilder.setBaseUrl(server.getApiUrl());
                return server;
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** MainActivity's statics outlive a test in this JVM; a new process starts without them. */
    static void freshProcessState() {
        // opened holds controllers from an earlier test's tapTo; clearing it keeps closeFinished
        // from tearing down that test's screens.
        opened.clear();
        PrivacyAlertDialog.isShowing = false;
        PopDispatcher.reset();
        // a chapter download an earlier test left unfinished: the same part's download here would wait on it
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(com.tormelin.common.request.RequestLoader.class, "pendingCallbacks")).clear();
    }

    /** Runs the main looper until the condition holds (network answers come back on it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus 25 ms of real time, about five seconds plus the idling;
        // a condition still false after that ends the wait quietly, and the caller's asserts
        // report it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs even when the condition held at once, so tasks the answer posted have
        // run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab's fragment, once MainActivity has made it. */
    static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The README's start: MainActivity from a launcher intent, the privacy dialog agreed to. */
    static MainActivity launch() throws InterruptedException {
        Sight.giveStorage();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (int i = 0; i < 3; i++) {
            Sight.settle();
        }
        if (shows("Agree")) { // the privacy dialog, on the first start only
            Sight.tapText("Agree");
        }
        // the start's pop-up (an advert once its picture is loaded, or the week's sign-in): closed as a user
        // would, by its close button or the back key
        for (int i = 0; i < 10; i++) {
            // Up to ten rounds, each with a settle, for a pop-up to show; only the first showing
            // one is closed, then the loop stops.
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (pop != null && pop.isShowing()) {
                View close = pop.getContentView().findViewById(com.fenberen.pay.base.R.id.close);
                if (close != null) {
                    Sight.tap(close);
                } else {
                    View root = pop.getContentView().getRootView();
                    // A DOWN then an UP back key, as a key press arrives, followed by a settle so
                    // the dismissal takes effect.
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    Sight.settle();
                }
                break;
            }
            Sight.settle();
        }
        return main;
    }

    private static boolean shows(String text) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (Sight.findText(root, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view and opens the screen it starts, as the system would. */
    static <T extends Activity> T tapTo(Activity from, View view, Class<T> type) throws InterruptedException {
        // Empties the queue of intents started so far, so that only what the tap starts is
        // examined next.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what was started before (the start's own screens)
        }
        Sight.tap(view);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents for other classes are skipped, and the first one naming type is used.
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity(); // the start's own screens, opened after a delay
        }
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the tap on " + view + " opened " + next + ", not " + type.getSimpleName());
        }
        // Built from the tap's own intent so the screen sees its extras, and kept in opened so
        // closeFinished can destroy it once it finishes.
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        opened.add(screen);
        Sight.settle();
        return screen.get();
    }

    /**
     * Static, so it is shared by every test in the JVM; this is why freshProcessState clears it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The system's part once screens have finished (their back tapped): they are destroyed and leave the screen. */
    static void closeFinished() throws InterruptedException {
        for (ActivityController<?> screen : opened) {
            // Only screens that have finished and are not yet destroyed; pause, stop, destroy
            // keeps the lifecycle's order, and a second call skips screens already done.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        Sight.settle();
    }
}

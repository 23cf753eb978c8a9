package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.tormelin.bookread.text.MenuGridAdapter;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.menu.MenuItemData;
import com.tormelin.reader.activity.BookDetail2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Store -> book -> read -> the reader's menu -> listen: the TTS stand-in speaks the chapter's text; the
 * playback notification's buttons pause, resume and stop it; a chapter read to its end turns the reader to the next
 * and listening carries on there.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ListenReaderTest extends ListenJobsBase {
    /** The action and button ids the playback notification's buttons broadcast. */
    private static final String BUTTON = "com.tormelin.notifications.intent.action.ButtonClick";
    private static void play(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    /** What the speech engine is saying, null when it is silent. */
    private static String speaking() {
        String[] current = ReflectionHelpers.getField(SpeechSynthesizer.getInstance(), "current");
        return current == null ? null : current[1];
    }

    private static int spoken() {
        return ReflectionHelpers.getField(SpeechSynthesizer.getInstance(), "spoken");
    }

    /** A tap on the page's centre shows the reader's menu; a tap on its listen entry starts listening. */
    private static void tapListen(TextViewerActivity reader) throws Exception {
        com.tormelin.bookread.text.NotesJobsTest.closeReward(reader);
        com.tormelin.bookread.text.ReaderJobsTest.tap(ReflectionHelpers.getField(reader, "textDraw"), 0.5f);
        play(1000);
        com.tormelin.bookread.text.NotesJobsTest.closeReward(reader);
        GridView menu = reader.findViewById(com.tormelin.bookread.R.id.dragGridView);
        MenuGridAdapter adapter = (MenuGridAdapter) menu.getAdapter();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((MenuItemData) adapter.getItem(i)).type == MenuItemData.ItemType.LISTEN) {
                com.tormelin.reader.Sight.tap(menu.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no listen item in the reader's menu");
    }

    /** Plays until the voice reads the line, the page showing the line whenever the voice reads it; what it said by utterance id. */
    private static java.util.Map<String, String> listenUntil(TextViewerActivity reader, String line) throws Exception {
        java.util.Map<String, String> said = new java.util.TreeMap<>();
        for (int i = 0; i < 160 && !said.toString().contains(line); i++) {
            play(500);
            String[] current = ReflectionHelpers.getField(SpeechSynthesizer.getInstance(), "current");
            if (current != null) {
                said.put(current[0], current[1]);
                assertTrue(current[1], !current[1].contains(line) || com.tormelin.bookread.text.ReaderJobsTest.pageText(reader).contains(line));
            }
        }
        return said;
    }

    /** The reader listening a while, then a tap on the page: listening pauses and its panel shows. */
    private static TextViewerActivity openPausedPanel() throws Exception {
        TextViewerActivity reader = openReader();
        tapListen(reader);
        play(1000);
        com.tormelin.reader.Sight.tap(ReflectionHelpers.getField(reader, "textDraw"));
        play(500);
        return reader;
    }

    private static TextViewerActivity openReader() throws Exception {
        return openReader(2);
    }

    private static TextViewerActivity openReader(int position) throws Exception {
        BookDetail2Activity detail = ShareBookTest.openBook(position);
        com.tormelin.reader.Sight.tap(detail.findViewById(com.jr.changduxiaoshuo.R.id.read_now_tv));
        Intent intent = null;
        for (int i = 0; i < 10 && intent == null; i++) {
            ShareBookTest.settle();
            intent = shadowOf(detail).getNextStartedActivity();
        }
        assertNotNull(intent);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        ShareBookTest.settle();
        return reader;
    }

    @Test
    public void listenFromTheReaderMenu() throws Exception {
        TextViewerActivity reader = openReader();
        tapListen(reader);
        play(1500);
        assertTrue(speaking(), speaking().contains("Ada's hammer rang out before dawn"));

        reader.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 2));
        play(500);
        int heard = spoken();
        play(2000);
        assertEquals(heard, spoken());

        reader.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 2));
        java.util.Map<String, String> said = listenUntil(reader, "The duke's");
        assertEquals(said.toString(), 1, said.values().stream().filter(text -> text.contains("The duke's")).count());
        assertEquals(1, (int) ReflectionHelpers.getField(reader, "chapterIndex"));
        String page = ((com.tormelin.bookread.text.textpanel.TextDraw) ReflectionHelpers.getField(reader, "textDraw")).findFirstText();
        assertTrue(page, page.contains("The duke's letter arrived"));

        assertTrue(speaking(), speaking().contains("The duke's letter arrived"));
        reader.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 3));
        play(1000);
        assertNull(speaking());
        assertNull(ReflectionHelpers.getField(reader, "ttsPlayer"));
    }

    /** Listening on through a part longer than a page into the next: the page follows the voice, each paragraph read once. */
    @Test
    public void listeningGoesThroughThePagesIntoTheNextPart() throws Exception {
        com.tormelin.reader.activity.MainActivity main = com.tormelin.store.ShelfJobsTest.start();
        com.tormelin.reader.Sight.tap(com.tormelin.store.ShelfJobsTest.rowShowing(main.findViewById(com.jr.changduxiaoshuo.R.id.my_list), "The Tea House Detective"));
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShareBookTest.settle();
        tapListen(reader);
        java.util.Map<String, String> said = listenUntil(reader, "The baker's cat");
        // each line is said once in all that was said (a paragraph split across two pages too)
        for (String line : new String[]{"Inspector Lin", "The tea house stood", "On wet mornings", "did not belong to either", "When the rain stopped", "Chapter 2", "The baker's cat"}) {
            assertEquals(line + " in " + said, 1, String.join("\n", said.values()).split(java.util.regex.Pattern.quote(line), -1).length - 1);
        }
        // part 1's title is read once, as the page shows it
        assertEquals(said.toString(), 1, said.toString().split("Chapter.1", -1).length - 1);
        assertEquals(1, (int) ReflectionHelpers.getField(reader, "chapterIndex"));
        com.tormelin.reader.Sight.shot("listen-next-part");
    }

    /** Listening on stops by itself at part 3's paywall; turned back to part 2, Listen in the menu starts it again there. */
    @Test
    public void listenStartsAgainAfterListeningStopsAtAPaywall() throws Exception {
        TextViewerActivity reader = openReader(0);
        tapListen(reader);
        listenUntil(reader, "The bridge at Corran");
        for (int i = 0; i < 40 && ((int) ReflectionHelpers.getField(reader, "chapterIndex") != 2 || speaking() != null); i++) {
            play(500);
        }
        assertNull(speaking());
        com.tormelin.reader.Sight.shot("listen-stopped-paywall");
        // a tap low on the page's left (clear of the paywall's buttons) turns back to part 2
        com.tormelin.bookread.text.NotesJobsTest.closeReward(reader);
        android.view.View page = ReflectionHelpers.getField(reader, "textDraw");
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, page.getWidth() * 0.1f, page.getHeight() * 0.9f, 0));
        }
        play(1000);
        assertEquals(1, (int) ReflectionHelpers.getField(reader, "chapterIndex"));
        tapListen(reader);
        com.tormelin.reader.Sight.shot("listen-again-part-2");
        java.util.Map<String, String> said = listenUntil(reader, "The bridge at Corran");
        assertTrue(said.toString(), said.toString().contains("The bridge at Corran"));
    }

    /** The listen panel (shown on pause) sets a 15-minute sleep timer that counts down. */
    @Test
    public void aCallPausesListeningAndItsEndResumesIt() throws Exception {
        TextViewerActivity reader = openReader();
        tapListen(reader);
        play(1500);
        reader.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")); // the reader's call receiver starts following the call state
        play(500);
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf(reader.getSystemService(android.telephony.TelephonyManager.class));
        phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "");
        play(500);
        int heard = spoken();
        play(2000);
        assertEquals(heard, spoken());
        phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, "");
        play(3000);
        assertTrue(spoken() != heard); // spoken on, in this utterance or the next
        reader.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 3));
        play(500);
    }

    @Test
    public void sleepTimerCountsDown() throws Exception {
        TextViewerActivity reader = openPausedPanel();
        int heard = spoken();
        play(1500);
        assertEquals(heard, spoken());
        com.tormelin.reader.Sight.tap(reader.findViewById(com.tormelin.bookread.R.id.time_0));
        String remain = ((android.widget.TextView) reader.findViewById(com.tormelin.bookread.R.id.time_remain)).getText().toString();
        assertTrue(remain, remain.matches("1[45]:\\d\\d")); // counting down from 15:00
        com.tormelin.reader.Sight.shot("listen-panel");
        // a finger on the speed bar at four fifths: the engine speaks on, faster than at the middle
        java.util.Map<String, String> params = ReflectionHelpers.getField(SpeechSynthesizer.getInstance(), "params");
        int before = Integer.parseInt(params.get(SpeechSynthesizer.PARAM_SPEED));
        android.view.View speed = reader.findViewById(com.tormelin.bookread.R.id.listen_volume_seekBar);
        assertTrue(speed.isShown() && speed.getWidth() > 0);
        int[] at = new int[2];
        speed.getLocationInWindow(at);
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            speed.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action,
                    at[0] + speed.getWidth() * 0.8f, at[1] + speed.getHeight() / 2f, 0));
        }
        play(1500);
        assertTrue(params.get(SpeechSynthesizer.PARAM_SPEED), Integer.parseInt(params.get(SpeechSynthesizer.PARAM_SPEED)) > before);
        assertNotNull(speaking());
        com.tormelin.reader.Sight.shot("listen-speed");
        org.robolectric.shadows.ShadowNotificationManager notes = shadowOf(reader.getSystemService(android.app.NotificationManager.class));
        com.tormelin.reader.Sight.tap(reader.findViewById(com.tormelin.bookread.R.id.layout_exit_read)); // exit
        play(1000);
        com.tormelin.reader.Sight.shot("listen-exit");
        assertNull(speaking());
        assertNull(ReflectionHelpers.getField(reader, "ttsPlayer"));
        assertNull("the playback notification is removed", notes.getNotification(1111));
        tapListen(reader); // Listen in the menu again after Exit starts listening with its panel
        play(1500);
        assertNotNull(speaking());
        assertTrue(reader.findViewById(com.tormelin.bookread.R.id.LinearLayouttop1).isShown());
        com.tormelin.reader.Sight.shot("listen-again");
    }

    /** Exit on the listen panel stops listening and the app lives on: no thread of it dies of an uncaught exception. */
    @Test
    public void exitStopsListeningWithoutACrash() throws Exception {
        TextViewerActivity reader = openPausedPanel();
        // on a phone an exception nothing catches, on any of the app's threads, ends the app
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            com.tormelin.reader.Sight.tap(reader.findViewById(com.tormelin.bookread.R.id.layout_exit_read));
            play(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue("the app crashed: " + crashes, crashes.isEmpty());
        assertNull(speaking());
    }

    /** A finger on the listen panel's progress bar at its middle: the percent beside it reads about half. */
    @Test
    public void progressBarShowsItsPercent() throws Exception {
        TextViewerActivity reader = openPausedPanel();
        android.view.View bar = reader.findViewById(com.tormelin.bookread.R.id.listen_progress_seekBar);
        assertTrue(bar.isShown() && bar.getWidth() > 0);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            bar.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action,
                    at[0] + bar.getWidth() * 0.5f, at[1] + bar.getHeight() / 2f, 0));
        }
        play(1000);
        String percent = ((android.widget.TextView) reader.findViewById(com.tormelin.bookread.R.id.TextViewPercent)).getText().toString();
        assertTrue(percent, percent.matches("(4\\d|5\\d)%"));
    }

    /** The system's broadcasts: the headset unplugged pauses listening, the headset's media button goes on and pauses again. */
    @Test
    public void headsetUnplugAndMediaButtonPauseAndResume() throws Exception {
        TextViewerActivity reader = openReader();
        tapListen(reader);
        play(1500);
        reader.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        play(500);
        int heard = spoken();
        play(2000);
        assertEquals(heard, spoken());
        mediaButton(reader);
        org.robolectric.shadows.ShadowNotificationManager notes = shadowOf(reader.getSystemService(android.app.NotificationManager.class));
        for (int i = 0; i < 100 && notes.getNotification(1111) == null; i++) { // posted once the cover has loaded
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the playback notification is posted", notes.getNotification(1111));
        play(3000);
        assertTrue(spoken() != heard); // spoken on, in this utterance or the next
        mediaButton(reader);
        play(500);
        heard = spoken();
        play(2000);
        assertEquals(heard, spoken());
        reader.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 3));
        play(500);
    }

    /** A press and release of the headset's play/pause key, as the system broadcasts it. */
    private static void mediaButton(TextViewerActivity reader) {
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            reader.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        }
    }
}

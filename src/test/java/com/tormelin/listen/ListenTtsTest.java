/*
 * Drives the speech engine, which is loaded by class name, on Robolectric's main looper and logs
 * each listener callback as a short string in events, so each test checks the order of start,
 * progress, pause, resume and finish. setUp must run first: it writes the package meta-data before
 * the engine is built, requires create to report status 0, then applies the voice settings. Looper
 * time moves only when a test idles the main looper, so callbacks arrive only during those idle
 * calls.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.tts.TtsEngine;
import com.tormelin.tts.TtsError;
import com.tormelin.tts.TtsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The speech engine the listen player drives (TtsImpl, loaded by name as TtsManager does) over the Baidu TTS
 * stand-in: it starts, reports progress through the text, pauses, resumes and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenTtsTest {
    /**
     * Filled by the listener. JUnit makes a new test object for each method, so every test starts
     * with an empty log.
     */
    private final List<String> events = new ArrayList<>();
    private TtsEngine engine;

    private final TtsListener listener = new TtsListener() {
        public void onSpeechStart() { events.add("start"); }
        public void onSpeechFinish() { events.add("finish"); }
        // Only the percentage is logged, as in "100%", so a test can match the last progress step.
        public void onProgressChanged(int percentage, int total, int done) { events.add(percentage + "%"); }
        // Logs nothing, so text progress adds no entries alongside the plain progress events.
        public void onProgressChangedWithText(int percentage, int total, int done, String text) { }
        public void onSpeechPause() { events.add("pause"); }
        public void onSpeechResume() { events.add("resume"); }
        // No test expects an error, so an error entry would break the "finish is last" checks.
        public void onError(TtsError error) { events.add("error " + error.code); }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.appContext = app;
        // The engine's app id, key and sn that TtsImpl reads from the manifest's meta-data.
        Bundle meta = new Bundle();
        for (String key : new String[]{"BAIDU_TTS_APP_ID", "BAIDU_TTS_APP_KEY", "BAIDU_TTS_APP_SECRET", "BAIDU_TTS_APP_SN"}) {
            meta.putString(key, "local");
        }
        // Set on the shadow package info before the constructor runs, because the engine reads
        // these keys from the application's meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Built by reflection through its Context constructor, so the test compiles against
        // TtsEngine alone.
        engine = (TtsEngine) Class.forName("com.tormelin.tts.TtsImpl").getConstructor(Context.class).newInstance(app);
        // A one-element array lets the lambda write the result. It stays -1 unless create calls
        // back before returning, and then the assert fails.
        final int[] status = {-1};
        engine.create(app, code -> status[0] = code);
        assertEquals(0, status[0]);
        // What XunFeiTtsPlayer sets before each page.
        engine.setOffLine(false);
        engine.setSpeaker("0");
        engine.setSpeakSpeed("50");
        engine.setSpeakPitch("50");
    }

    @Test
    public void pageIsSpokenToTheEnd() {
        assertEquals(0, engine.startSpeaking("第一章 山中\n天色将明，山风吹过松林。", listener));
        // Ten seconds of looper time is taken to be enough for the whole page to be spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("start", events.get(0));
        assertEquals("finish", events.get(events.size() - 1));
        // The last progress step must be 100%, and it must come just before finish.
        assertEquals("100%", events.get(events.size() - 2));
        // More than four entries means at least a few progress steps between start and the final
        // 100%.
        assertTrue(events.size() > 4);
    }

    @Test
    public void pauseHoldsTheProgressUntilResume() {
        engine.startSpeaking("天色将明，山风吹过松林，远处传来钟声。少年背起行囊，沿着石阶下山去了。", listener);
        // 350 ms lets speech start and report some progress without reaching the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        engine.pauseSpeaking();
        // Snapshot of the log. While paused, ten more seconds of looper time may add nothing.
        int heard = events.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(heard, events.size());
        assertTrue(!events.contains("finish"));

        engine.resumeSpeaking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("finish", events.get(events.size() - 1));
    }

    @Test
    public void stopEndsSpeaking() {
        engine.startSpeaking("天色将明，山风吹过松林，远处传来钟声。", listener);
        // Stops speech partway through, so finish must never be logged, not even after more
        // idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        engine.stopSpeaking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(events.contains("start"));
        assertTrue(!events.contains("finish"));
    }
}

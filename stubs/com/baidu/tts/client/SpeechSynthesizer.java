/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts), a vendor download not served on Maven Central.
 * A plain engine that lets the app run: it "speaks" a text by reporting start, progress (character index)
 * and finish at a reading pace on the main thread, as the engine does, without producing sound.
 * Only the members the app calls.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_AUTH_SN = "auth_sn";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "HIGH_SPEED_SYNTHESIZE_WIFI";

    /** Error codes of this stand-in (negative, as the engine's are). */
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_EMPTY_TEXT = -2;

    static final long TICK_MS = 100;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final ArrayDeque<String[]> queue = new ArrayDeque<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private boolean initialized;
    private boolean paused;
    private int utteranceCount;
    /** The utterance being spoken: id, text; and the characters spoken so far. */
    private String[] current;
    private int spoken;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /**
     * Values are only stored here, and only the speed is read back, to set the reading pace, so
     * speaker, volume and pitch have no effect, while the SDK applies them to the voice.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * The stream type is ignored because this stub plays nothing, while the SDK uses it for the
     * audio it plays.
     */
    public int setAudioStreamType(int streamType) {
        return 0;
    }

    /**
     * The app id and keys are never checked, so auth succeeds whenever a context is set, whereas
     * the SDK verifies the credentials.
     */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(context == null ? new TtsError("context not set") : null);
    }

    public int initTts(TtsMode mode) {
        if (context == null) {
            return ERROR_NOT_INIT;
        }
        initialized = true;
        return 0;
    }

    public int loadModel(String textModelFile, String speechModelFile) {
        params.put(PARAM_TTS_TEXT_MODEL_FILE, textModelFile);
        params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModelFile);
        return 0;
    }

    /** Queues a text; utterances are spoken one after another. */
    public int speak(String text) {
        if (!initialized) {
            return ERROR_NOT_INIT;
        }
        if (text == null || text.length() == 0) {
            return ERROR_EMPTY_TEXT;
        }
        queue.add(new String[]{String.valueOf(utteranceCount++), text});
        if (current == null && !paused) {
            schedule(0);
        }
        return 0;
    }

    public int pause() {
        paused = true;
        handler.removeCallbacks(tick);
        return 0;
    }

    public int resume() {
        if (paused) {
            paused = false;
            if (current != null || !queue.isEmpty()) {
                schedule(0);
            }
        }
        return 0;
    }

    public int stop() {
        handler.removeCallbacks(tick);
        queue.clear();
        current = null;
        paused = false;
        return 0;
    }

    public int release() {
        stop();
        initialized = false;
        return 0;
    }

    /** Characters read per tick: the speed (0-15, default 5) sets a pace of 3*(speed+1) characters a second. */
    private int charsPerTick() {
        int speed = 5;
        try {
            speed = Integer.parseInt(params.get(PARAM_SPEED));
        } catch (Exception e) {
        }
        return Math.max(1, (int) (3 * (speed + 1) * TICK_MS / 1000));
    }

    private void step() {
        if (paused || listener == null) {
            return;
        }
        if (current == null) {
            current = queue.poll();
            if (current == null) {
                return;
            }
            spoken = 0;
            String id = current[0];
            listener.onSynthesizeStart(id);
            // The audio block is empty and synthesis finishes at once, while the SDK delivers the
            // synthesized audio in blocks as it is made.
            listener.onSynthesizeDataArrived(id, new byte[0], current[1].length(), 0);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
        } else {
            spoken = Math.min(current[1].length(), spoken + charsPerTick());
            listener.onSpeechProgressChanged(current[0], spoken);
            if (spoken >= current[1].length()) {
                String id = current[0];
                current = null;
                listener.onSpeechFinish(id);
                if (current != null || queue.isEmpty() || paused) {
                    return;
                }
            }
        }
        schedule(TICK_MS);
    }

    private void schedule(long delay) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }
}

/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts), a vendor download not served on Maven Central.
 * A plain engine that lets the app run: it "speaks" a text by reporting start, progress (character index)
 * and finish at a reading pace on the main thread, as the engine does, without producing sound.
 * Only the members the app calls.
 */
package com.baidu.tts.auth;

import com.baidu.tts.aop.tts.TtsError;

public class AuthInfo {
    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}

/*
 * Fallback TtsEngine that TtsManager installs when the real engine class cannot be loaded or
 * created. Every method is a no-op. create only logs an error, the getters return null, false or
 * 0, and no listener is ever called. Because of this, isRealTtsAvailable can tell the fallback
 * apart by its type alone.
 */
package com.tormelin.bookread.tts;

import android.content.Context;

import com.tormelin.bookread.cache.Logger;
import com.tormelin.tts.TtsEngine;
import com.tormelin.tts.TtsInitListener;
import com.tormelin.tts.TtsListener;

import java.util.Map;

public class DefaultTts implements TtsEngine {

    @Override
    public void create(Context context, TtsInitListener listener ) {
        // The init listener is never notified, so a caller waiting for initialisation gets no
        // success or failure callback.
        Logger.error("DefaultTts====================un implements");
    }

    @Override
    public void setOffLine(boolean isOffLine) {

    }

    @Override
    public Map<String, String> getSpeakers(boolean isOffLine) {
        // Returns null rather than an empty map, so callers must check for null before iterating.
        return null;
    }

    @Override
    public boolean isSupportLocal() {
        return false;
    }

    @Override
    public boolean isSupportAddSpeaker(boolean isOffLine) {
        return false;
    }

    @Override
    public void requestAddMoreSpeaker(Context context) {

    }

    @Override
    public TtsEngine.ComponentInfo getComponentInfo() {
        // Null here means there is no component info, and so no download URL, for this engine.
        return null;
    }

    @Override
    public boolean isServiceInstalled() {
        return false;
    }

    @Override
    public void setSpeaker(String speaker) {

    }

    @Override
    public void setSpeakSpeed(String speed) {

    }

    @Override
    public void setSpeakPitch(String pitch) {

    }

    @Override
    public int startSpeaking(String content, TtsListener listener) {
        // Returns 0 without touching the listener, so no progress or completion callbacks arrive
        // for the content.
        return 0;
    }

    @Override
    public void pauseSpeaking() {

    }

    @Override
    public void resumeSpeaking() {

    }

    @Override
    public void stopSpeaking() {

    }

    @Override
    public void destroy() {

    }
}

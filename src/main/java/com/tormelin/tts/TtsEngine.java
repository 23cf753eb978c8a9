/*
 * Contract for a speech engine. It is created with an init listener, told online or offline and
 * given a speaker, speed and pitch, then starts, pauses, resumes or stops speaking text, and is
 * destroyed when done. Speakers and the support for adding speakers are queried per online or
 * offline mode.
 */
package com.tormelin.tts;

import android.content.Context;

import java.util.Map;

/**
 * A speech engine as the listen player drives it; TtsManager loads the implementation (TtsImpl) by name.
 */
public interface TtsEngine {

    /**
     * Name of the engine and where its component can be downloaded.
     */
    class ComponentInfo {
        public String name;
        public String downloadUrl;
    }

    void create(Context context, TtsInitListener listener);

    void setOffLine(boolean isOffLine);

    Map<String, String> getSpeakers(boolean isOffLine);

    boolean isSupportLocal();

    boolean isSupportAddSpeaker(boolean isOffLine);

    void requestAddMoreSpeaker(Context context);

    ComponentInfo getComponentInfo();

    boolean isServiceInstalled();

    void setSpeaker(String speaker);

    void setSpeakSpeed(String speed);

    void setSpeakPitch(String pitch);

    int startSpeaking(String content, TtsListener listener);

    void pauseSpeaking();

    void resumeSpeaking();

    void stopSpeaking();

    void destroy();
}

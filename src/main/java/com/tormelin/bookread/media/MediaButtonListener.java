/*
 * Maps the three headset events onto pause, play and toggle through default methods, so an
 * implementer writes only those three.
 */
package com.tormelin.bookread.media;

import com.tormelin.bookread.HeadsetReceiver;

/**
 * What the reader does on the headset's media buttons while listening; the headset receiver hands
 * on to it: unplugging pauses, plugging in plays, the media button ("keyup") toggles.
 */
public interface MediaButtonListener extends HeadsetReceiver.HeadsetListener {
    void onPause();

    void onPlay();

    void onToggle();

    @Override
    default void onBecomingNoisy() {
        onPause();
    }

    @Override
    default void onHeadsetPlugged() {
        onPlay();
    }

    @Override
    default void onAudioRouteChanged() {
        // Any change of audio route toggles playback, whichever way the route went.
        onToggle();
    }
}

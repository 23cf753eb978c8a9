package com.tormelin.bookread.media;

/**
 * What the reader does on the headset's media buttons while listening.
 */
public interface MediaButtonListener {
    void onPause();

    void onPlay();

    void onToggle();
}

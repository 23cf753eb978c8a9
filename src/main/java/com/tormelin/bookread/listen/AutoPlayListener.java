/*
 * Callbacks from listen mode to the reader: position jumps and chapter hand-over, mode changes,
 * requests for the timer and speed dialogs, and the playback lifecycle from start through pause
 * and resume to release.
 */
package com.tormelin.bookread.listen;

/**
 * What the reader does for listen mode (ListenController calls it; TextViewerActivity implements it).
 */
public interface AutoPlayListener {
    /** Jump to a position in the book, 0..1. */
    void onSeek(float progress);

    void onModeChanged(int mode);

    /** The page text ran out: go on to the next chapter when finished is true. */
    void onNextChapter(boolean finished);

    /** Listen mode was quit. */
    void onFinish();

    void onShowTimeDialog();

    void onShowSpeedDialog();

    /** Speaking has started. */
    void onStarted();

    void onRelease();

    void onPaused();

    void onResumed();
}

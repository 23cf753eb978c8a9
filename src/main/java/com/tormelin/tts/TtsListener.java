/*
 * Callbacks for speech playback: start, finish, progress, pause, resume and errors, with progress
 * given as a percentage plus total and already-read counts.
 */
package com.tormelin.tts;

public interface TtsListener {
    //开始朗读
    void onSpeechStart();
    //结束朗读
    void onSpeechFinish();
    //进度更改
    void onProgressChanged(int percentage, int totalCount, int alreadyReadCount);

    void onProgressChangedWithText(int percentage, int totalCount, int alreadyReadCount, String text);
    //暂停朗读
    void onSpeechPause();
    //继续朗读
    void onSpeechResume();
    //朗读错误
    void onError(TtsError exception);
}

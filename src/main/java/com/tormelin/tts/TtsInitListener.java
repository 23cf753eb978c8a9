package com.tormelin.tts;

/**
 * Receives the status from TtsEngine.create.
 */
public interface TtsInitListener {
    /**
     * 初始化完成
     *
     * @param status 状态(错误码)
     */
    void onInit(int status);

}

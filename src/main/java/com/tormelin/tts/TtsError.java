/*
 * Pair of an engine error code and its message, both final and set once in the constructor.
 */
package com.tormelin.tts;

/**
 * An error reported by a speech engine: its code and message.
 */
public class TtsError {
    public final int code;
    public final String message;

    public TtsError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

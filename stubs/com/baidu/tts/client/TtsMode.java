/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts), a vendor download not served on Maven Central.
 * A plain engine that lets the app run: it "speaks" a text by reporting start, progress (character index)
 * and finish at a reading pace on the main thread, as the engine does, without producing sound.
 * Only the members the app calls.
 */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    OFFLINE
}

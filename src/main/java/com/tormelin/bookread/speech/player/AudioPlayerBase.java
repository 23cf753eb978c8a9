/*
 * Supplies a player base class whose operations are mostly empty or return fixed defaults (0,
 * false, or true for isReady), leaving subclasses to override what they support. Its own state is
 * a context, a level, enabled and started flags, and an error callback to which notifyError
 * forwards codes.
 */
package com.tormelin.bookread.speech.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.tormelin.bookread.listen.BoundPlayer;

public class AudioPlayerBase {

	public static class PlayerFlags {

		public static final int FLAG_258 = 258;
		public static final int FLAG_514 = 514;
		public static final int MASK_LOW_BYTE = 0xFF;
		public static final int MASK_HIGH_BYTE = 0xFF00;
		public static final int BYTE_SHIFT = 8;
		public static final int FLAG_256 = 0x100;
		public static final int FLAG_770 = 770;
		public static final int CODE_OK = 0;
		public static final int CODE_ONE = 1;
		public static final int CODE_TWO = 2;
		public static final int MODE_TWO = 2;

        /**
         * Keeps bits 0 to 7: lowByte(0x1234) is 0x34.
         */
        public static int lowByte(int x) {
            return x & MASK_LOW_BYTE;
        }

        /**
         * Keeps bits 8 to 15 and shifts them down, so highByte(0x1234) is 0x12; bits above 15 are
         * dropped, so highByte(0x12345) is 0x23.
         */
        public static int highByte(int x) {
            return (x & MASK_HIGH_BYTE) >> BYTE_SHIFT;
        }


    }
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_PREPARED = 3;
	public static final int STATE_COMPLETED = 4;


	/**
	 * Defaults to 3; setLevel stores any int without a range check.
	 */
	protected int level = 3;
	protected boolean started = false;
	protected boolean enabled = true;
	protected Context context;

	public AudioPlayerBase(Context context) {
		this.context = context;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	protected BoundPlayer.Callback errorListener;

	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {

	}

	public void setErrorListener(BoundPlayer.Callback listener) {
		this.errorListener = listener;
	}

	/**
	 * Passes the code to the callback's onProgress; with no listener set the code is discarded.
	 */
	protected void notifyError(int code) {
		if (errorListener != null)
			errorListener.onProgress(code);
	}

	public void setPaused(boolean pause) {
	};

	public int getDuration() {
		return 0;
	}

	public int getPosition() {
		return 0;
	}

	public void seekTo(int progress) {

	}

	public void setVolume(int volume) {

	}

	public void setRate(int pitch) {

	}

	public boolean isReady() {

		return true;
	}

	public void start() {

	}

	public void stop() {
	}

	public void setMode(int playControl) {
	}

	public void reset() {
	}

	public void prepare() {
	}

	public void resume() {
	}

	public void pauseAll() {
	}

	public int getBufferedCount() {
		return 0;
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public int getSampleRate() {

		return 0;
	}

	public int getChannelCount() {

		return 0;
	}

	/**
	 * Leaves context null, so subclasses must not use it after this call.
	 */
	protected void releaseContext() {
		this.context = null;
	}

	public boolean isPlaying() {
		return false;
	}

}

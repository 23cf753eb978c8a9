/*
 * Base player holding the state shared by all players: mode, speed, the paused and autoplay flags,
 * the owning activity and a progress callback. It also gives no-op defaults for the whole playback
 * API, which subclasses override selectively. Calls into the activity go through the *Safely
 * wrappers, which stop reaching the activity once detach() clears the reference. Only the paused
 * flag goes through synchronized accessors. Progress reaches the listener through
 * dispatchProgress.
 */
package com.tormelin.bookread.listen;

import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;

import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.tts.TtsListener;

/**
 * 播放器基类
 * 
 * 功能特性：
 * 1. 管理播放模式、暂停状态与速度
 * 2. 对Activity的系统调用做空安全封装
 * 3. 提供进度回调分发
 * 4. 播放相关接口提供空实现，由子类覆盖
 * 
 * 线程安全：
 * paused状态使用synchronized
 */
public class PlayerBase {
    // 状态常量定义
    public static final int STATE_IDLE = 0x0;
    public static final int STATE_PLAYING = 0x1;
    public static final int STATE_PAUSED = 0x2;
    public static final int STATE_LOADING = 0x3;
    public static final int STATE_ERROR = 0x4;

    /**
     * 标志位常量及字节拆分工具
     */
    public static class PlayerFlags {
        // 公共位掩码
        public static final int MASK_LOW_BYTE = 0xFF;      // 0x00FF
        public static final int MASK_HIGH_BYTE = 0xFF00;   // 0xFF00
        public static final int SHIFT_BITS = 8;
        
        /**
         * CODE_* values put a kind in the low byte and multiples of CODE_256 in the high byte.
         * CODE_258 = 2|0x100 = 0x102, CODE_514 = 2|0x200 = 0x202 and CODE_770 = 2|0x200|0x100 =
         * 0x302.
         */
        public static final int CODE_256 = 0x100;
        public static final int KIND_NONE = 0;
        public static final int KIND_FIRST = 1;
        public static final int KIND_SECOND = 2;
        public static final int KIND_THIRD = 2;
        public static final int CODE_258 = KIND_SECOND | CODE_256;
        public static final int CODE_514 = KIND_SECOND | (CODE_256 * KIND_SECOND);
        public static final int CODE_770 = KIND_SECOND | (CODE_256 << KIND_FIRST) | CODE_256;

        /**
         * 获取计算后的低字节值 (0x00-0xFF)
         * @param value 原始值
         * @return 低字节值
         */
        public static int lowByte(int value) {
            return value & MASK_LOW_BYTE;
        }

        /**
         * 获取计算后的高字节值 (0x00-0xFF)
         * @param value 原始值
         * @return 高字节值
         */
        public static int highByte(int value) {
            // Example: highByte(0x302) = 0x03 and lowByte(0x302) = 0x02, splitting CODE_770 back
            // into its parts. Both helpers discard bits above the second byte.
            return (value & MASK_HIGH_BYTE) >> SHIFT_BITS;
        }
    }
    
    // 进度回调接口类型
    protected BoundPlayer.Callback callback;

    // 播放模式标志 - 默认为3
    protected int mode = 3; 
    
    protected boolean running = false;
    protected boolean autoPlay = true;
    /**
     * Guarded by the instance lock only when accessed through isPaused and setPaused; subclasses
     * reading this protected field directly do not take the lock.
     */
    protected boolean paused = false;
    protected BaseActivity activity;
    
    protected int speed = 0;
    public int speakMode;

    public PlayerBase(BaseActivity activity) {
        this.activity = activity;
    }

    // ===== 播放模式标志管理 =====
    
    /**
     * 获取当前播放模式
     * @return 播放模式标志
     */
    public int getMode() {
        return mode;
    }
    
    /**
     * 获取当前播放模式
     * @return 播放模式标志
     */
    public int getCurrentMode() {
        return mode;
    }

    /**
     * 设置播放模式
     * @param mode 播放模式标志
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * 重置播放模式为默认值
     */
    public void resetMode() {
        // Must match the initializer of mode, since both define the default of 3; getMode and
        // getCurrentMode return this same field.
        this.mode = 3;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    // 安全的系统服务访问方法
    protected final boolean bindServiceSafely(Intent intent, ServiceConnection conn, int flags) {
        // Returns false without binding when the activity is null, so false covers both a missing
        // activity and a refused bind.
        return activity != null && activity.bindService(intent, conn, flags);
    }

    protected final void unbindServiceSafely(ServiceConnection conn) {
        // Only the null check applies here; any exception thrown by unbindService reaches the
        // caller.
        if (activity != null) {
            activity.unbindService(conn);
        }
    }

    protected final void runOnUiThreadSafely(Runnable action) {
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    protected final void startActivitySafely(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    // 安全的回调
    public void setCallback(BoundPlayer.Callback callback) {
        this.callback = callback;
    }

    protected void dispatchProgress(int progress) {
        // With no callback set, progress values are dropped rather than kept.
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    public void setAutoPlay(boolean play) {
        this.autoPlay = play;
    }

    // 播放接口的空实现，由子类覆盖
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {}
    public void setTextPager(TextPager pager) {}
    public TextPager getTextPager() { return null; }
    public void setTtsEngine(TtsListener engine) {}
    public void setVoiceName(String voice) {}
    public void setAutoScroll(boolean scroll) {}
    public void seekTo(int position) {}
    public int getDuration() { return 0; }
    public void setPosition(int position) {}
    public int getPosition() { return 0; }
    public int getCurrentTime() { return 0; }
    /**
     * Defaults report ready and playable, and return zero for durations, positions and counts, so
     * an unoverridden player looks ready but has no content.
     */
    public boolean isReady() { return true; }
    public void play() {}
    public void start() {}
    public void pause() {}
    public void resume() {}
    public void stop() {}
    public void next() {}
    public void previous() {}
    public void onPrepared() {}
    public void onError() {}

    public void setTitle(String title) {}
    public void setVolume(int volume) {}
    public void setPitch(int pitch) {}
    public boolean canPlay() { return true; }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    protected void detach() {
        // Afterwards the *Safely wrappers skip their calls, bindServiceSafely returns false and
        // getActivity returns null.
        this.activity = null;
    }

    public void onResume() {}
    public int getTotalChapters() { return 0; }
    public int getChapterIndex() { return 0; }
    public boolean isSimulating() { return false; }

}

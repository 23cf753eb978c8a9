package com.tormelin.bookread.listen;

/**
 * 播放器事件接口
 */
public interface PlayerEvents {
    
    /**
     * 播放开始时触发
     */
    void onStart();
    
    /**
     * 播放停止时触发
     */
    void onStop();
}

package com.tormelin.bookread.listen;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.tts.TtsListener;

/**
 * 绑定TextPager的文本播放器基类
 * 
 * 功能特性：
 * 1. 继承PlayerBase的基础播放功能
 * 2. 持有TextPager文本分页管理器
 * 3. 支持绑定TTS语音引擎
 * 4. 提供广播接收注册的安全封装
 * 5. 应用安装检查
 */
public class BoundPlayer extends PlayerBase {
    
    /**
     * Only onProgress is invoked by the base class, through dispatchProgress.
     */
    public interface Callback {
        /**
         * 播放进度回调
         * @param position 当前播放位置
         */
        void onProgress(int position);
        
        /**
         * 播放完成回调
         */
        void onFinish();
    }
    
    // 播放状态常量已在PlayerBase中定义

    protected TextPager textPager;
    /**
     * Set here but not read in this class; subclasses own its use.
     */
    protected TtsListener ttsEngine;

    /**
     * 构造函数
     * @param act 关联的Activity
     */
    public BoundPlayer(BaseActivity act) {
        super(act);
    }

    /**
     * 设置文本分页管理器
     * @param pager TextPager实例
     */
    @Override
    public void setTextPager(TextPager pager) {
        this.textPager = pager;
    }

    /**
     * 获取文本分页管理器
     * @return TextPager实例
     */
    @Override
    public TextPager getTextPager() {
        return textPager;
    }

    /**
     * 设置TTS语音引擎
     * @param engine TTS引擎
     */
    @Override
    public void setTtsEngine(TtsListener engine) {
        ttsEngine = engine;
    }

    /**
     * 安全注册广播接收器
     * @param receiver 广播接收器
     * @param filter Intent过滤器
     * @return 注册结果Intent
     */
    protected final Intent registerReceiverSafely(BroadcastReceiver receiver, IntentFilter filter) {
        if (activity != null) {
            try {
                // Any registration exception is logged and reported as null, the same as a
                // detached activity.
                return activity.registerReceiver(receiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 安全注销广播接收器
     * @param receiver 广播接收器
     */
    protected final void unregisterReceiverSafely(BroadcastReceiver receiver) {
        if (activity == null) return;
        try {
            // Unregistering a receiver never registered throws IllegalArgumentException, which is
            // logged and ignored here.
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查指定包名的应用是否已安装
     * @param packageName 应用包名
     * @return 是否已安装
     */
    protected final boolean hasPermission(String packageName) {
        // Unlike the other helpers this does not check activity for null before passing it on.
        return AppUtils.isPackageInstalled(activity, packageName);
    }

}

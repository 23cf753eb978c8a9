/*
 * Stores playback preferences as static getters and setters over one private SharedPreferences
 * file named "setting", reached through LocalViewCacheManager.getContext(). Each setter writes one
 * key and commits it. Each getter supplies a default when its key is absent. migrateSettings
 * converts an older stored layout into the current keys, so it should run before the mode is read,
 * or a not-yet-converted value comes back raw. resetPlaySettings restores only mode, player index
 * and speed; roles, simulate type, flags and the convert date keep their values.
 */
package com.tormelin.bookread.listen;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.commonlib.storage.StoragePaths;

/**
 * 播放设置管理类
 * 管理所有与播放相关的设置项，提供静态访问方法和迁移功能
 */
public class PlaySettings {
    // 播放模式常量
    public static final int MODE_NORMAL = 0;
    /**
     * migrateSettings writes only these two values into bookPlayMode: 0 stays 0 and 257 becomes 1.
     */
    public static final int MODE_SIMULATED = 1;
    
    // 声音类型常量
    public static final int TYPE_LOCAL = 1;
    /**
     * TYPE_LOCAL is also the getSimulateType default, and migrateSettings stores the literal 1,
     * which equals TYPE_LOCAL.
     */
    public static final int TYPE_ONLINE = 2;
    
    // 默认值常量
    private static final int DEFAULT_MODE = MODE_NORMAL;
    /**
     * Shared default for both role getters, so a role that was never set reads as the string "0"
     * rather than null.
     */
    public static final String DEFAULT_ROLE = "0";
    private static final int DEFAULT_PLAYER_INDEX = 0;
    /**
     * Used both by getPlaySpeed for a missing key and by resetPlaySettings, so the two always
     * agree.
     */
    private static final int DEFAULT_SPEED = 50;


    // SharedPreferences常量
    private static final String PREFS_NAME = "setting";
    private static final String KEY_PLAY_MODE = "bookPlayMode";
    private static final String KEY_PLAYER_INDEX = "bookPlayerIndex";
    private static final String KEY_PLAY_SPEED = "bookPlaySpeed";
    private static final String KEY_SNDA_ACTIVATE = "sndaPlayActivate";
    private static final String KEY_CONVERT_DATE = "convert_date";
    private static final String KEY_LOCAL_ROLE = "bookPlayLocalRoleName";
    private static final String KEY_ONLINE_ROLE = "bookPlayOnlineRoleName";
    private static final String KEY_SIMULATE_TYPE = "bookPlaySimulateType";
    private static final String KEY_SELECT_FIRST_SET = "bookPlaySelectFirstSet";
    private static final String KEY_REAL_VOICE_NOTE_SHOW = "bookPlayRealVoiceNoteShow";

    // 私有构造函数，防止实例化
    private PlaySettings() {}
    
    /**
     * 旧设置迁移方法
     * 存在旧的bookPlayLocal值时，重设模拟类型并转换播放模式
     */
    public static synchronized void migrateSettings(Context context) {
        // Synchronized on the class, so two concurrent migrations cannot interleave their read of
        // the old mode with each other's writes.
        SharedPreferences prefsNew = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // 检查是否存在旧设置 (bookPlayLocal)
        int oldPlayLocal = prefsNew.getInt("bookPlayLocal", -200);
        if (oldPlayLocal != -200) { // 找到旧设置
            // 获取当前播放模式
            int oldMode = getPlayMode();
            
            // Any legacy value other than -200 triggers this; only its presence matters, not its
            // value.
            setSimulateType(1);
            
            // 将旧的播放模式值转换为新的值
            if (oldMode == 0) {
                setPlayMode(0);
            } else if (oldMode == 257) {
                // Example: bookPlayLocal=5 and bookPlayMode=257 give simulate type 1, mode 1 and
                // then bookPlayLocal=-200. A mode other than 0 or 257 is left as stored.
                setPlayMode(1);
            }
        }
        
        // 最后，总是清除旧设置
        prefsNew.edit().putInt("bookPlayLocal", -200).commit();
    }

    /**
     * 获取当前播放模式
     * @return 播放模式
     */
    public static int getPlayMode() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns the stored int without any range check, so an unmigrated 257 comes back
        // unchanged.
        return prefs.getInt(KEY_PLAY_MODE, DEFAULT_MODE);
    }
    
    /**
     * 设置播放模式
     * @param mode 播放模式
     */
    public static void setPlayMode(int mode) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_PLAY_MODE, mode);
        // commit() writes synchronously before returning; every setter in this class uses the same
        // open, put, commit sequence.
        editor.commit();
    }
    
    /**
     * 获取模拟类型
     * @return 模拟类型
     */
    public static int getSimulateType() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_SIMULATE_TYPE, TYPE_LOCAL);
    }
    
    /**
     * 设置模拟类型
     * @param isSimulated 模拟类型
     */
    public static void setSimulateType(int isSimulated) {
        // Stores the int as given; nothing restricts it to TYPE_LOCAL or TYPE_ONLINE.
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SIMULATE_TYPE, isSimulated);
        editor.commit();
    }
    
    /**
     * 获取播放器索引
     * @return 播放器索引
     */
    public static int getPlayerIndex() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_PLAYER_INDEX, DEFAULT_PLAYER_INDEX);
    }
    
    /**
     * 设置播放器索引
     * @param index 播放器索引
     */
    public static void setPlayerIndex(int index) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_PLAYER_INDEX, index);
        editor.commit();
    }
    
    /**
     * 获取播放速度
     * @return 播放速度
     */
    public static int getPlaySpeed() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to 50 when unset; the stored value is not clamped.
        return prefs.getInt(KEY_PLAY_SPEED, DEFAULT_SPEED);
    }
    
    /**
     * 设置播放速度
     * @param speed 播放速度
     */
    public static void setPlaySpeed(int speed) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_PLAY_SPEED, speed);
        editor.commit();
    }
    
    /**
     * 重置播放模式、播放器索引和播放速度为默认值
     */
    public static void resetPlaySettings() {
        // Each call commits separately, so this performs three writes, one per key.
        setPlayMode(DEFAULT_MODE);
        setPlayerIndex(DEFAULT_PLAYER_INDEX);
        setPlaySpeed(DEFAULT_SPEED);
    }


    /**
     * 获取讯飞语音引擎Apk路径
     * @return 讯飞语音引擎Apk路径
     */
    public static String getIflytekApkPath() {
        // The file name comes from a string resource and is joined as
        // "/download/software/<name>.apk" before StoragePaths.resolvePath turns it into the
        // returned path.
        String dir = "/download/software/";
        String iflytek = LocalViewCacheManager.getContext().getString(R.string.iflytek2);
        return StoragePaths.resolvePath(dir + iflytek + ".apk");
    }

    /**
     * 获取转换日期
     * @return 转换日期字符串
     */
    public static String getConvertDate() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_CONVERT_DATE, "");
    }
    
    /**
     * 设置转换日期
     * @param date 转换日期字符串
     */
    public static void setConvertDate(String date) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_CONVERT_DATE, date);
        editor.commit();
    }

    /**
     * 检查听书是否已激活
     * @return 是否已激活
     */
    public static boolean isSndaActivated() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so activation exists only after setSndaActivated(true) has been
        // written.
        return prefs.getBoolean(KEY_SNDA_ACTIVATE, false);
    }
    
    /**
     * 设置听书激活状态
     * @param activated 是否已激活
     */
    public static void setSndaActivated(boolean activated) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SNDA_ACTIVATE, activated);
        editor.commit();
    }
    
    /**
     * 获取在线朗读角色名称
     * @return 在线朗读角色名称
     */
    public static String getOnlineRoleName() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Local and online roles use separate keys, so changing one never affects the other.
        return prefs.getString(KEY_ONLINE_ROLE, DEFAULT_ROLE);
    }
    
    /**
     * 设置在线朗读角色名称
     * @param roleName 角色名称
     */
    public static void setOnlineRoleName(String roleName) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ONLINE_ROLE, roleName);
        editor.commit();
    }
    
    /**
     * 获取本地朗读角色名称
     * @return 本地朗读角色名称
     */
    public static String getLocalRoleName() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LOCAL_ROLE, DEFAULT_ROLE);
    }
    
    /**
     * 设置本地朗读角色名称
     * @param roleName 角色名称
     */
    public static void setLocalRoleName(String roleName) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_LOCAL_ROLE, roleName);
        editor.commit();
    }
    
    /**
     * 检查是否已选择过首选语音设置
     * @return 是否已选择过首选语音
     */
    public static boolean hasSelectFirstSet() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only the presence of the key is tested. The int stored by markSelectFirstSet is never
        // read, so any value under this key counts as set.
        return prefs.contains(KEY_SELECT_FIRST_SET);
    }
    
    /**
     * 标记已选择过首选语音设置
     */
    public static void markSelectFirstSet() {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Writes 1 only so that the key exists; repeating the call changes nothing visible through
        // hasSelectFirstSet.
        editor.putInt(KEY_SELECT_FIRST_SET, 1);
        editor.commit();
    }
    
    /**
     * 检查是否已显示过真人语音说明
     * @return 是否已显示过真人语音说明
     */
    public static boolean hasRealVoiceNoteShown() {
        SharedPreferences prefs = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Same presence-only test as hasSelectFirstSet, on its own key.
        return prefs.contains(KEY_REAL_VOICE_NOTE_SHOW);
    }
    
    /**
     * 标记已显示过真人语音说明
     */
    public static void markRealVoiceNoteShown() {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_REAL_VOICE_NOTE_SHOW, 1);
        editor.commit();
    }
}

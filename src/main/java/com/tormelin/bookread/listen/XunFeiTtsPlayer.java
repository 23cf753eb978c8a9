/*
 * Drives a text-to-speech engine from TtsManager behind the BoundPlayer interface. The constructor
 * creates the engine, and initCallback, on code 0, marks the player initialized and speaks the
 * current textPager text when autoPlay is set. start, pause, resume and stop call the engine and
 * set mode to 1, 2 or 0, while engine events arrive on speakCallback and are reposted to the UI
 * thread for ttsEngine. A failed start destroys and recreates the engine so initCallback can speak
 * again, up to twice. The player also lists voices and fetches or installs the engine component.
 */
package com.tormelin.bookread.listen;

import android.text.TextUtils;
import android.util.Log;

import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.tts.TtsManager;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.tts.TtsEngine;
import com.tormelin.tts.TtsError;
import com.tormelin.tts.TtsInitListener;
import com.tormelin.tts.TtsListener;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class XunFeiTtsPlayer extends BoundPlayer {

    private static String TAG = "XunFeiTts";
    /**
     * 1 selects the online role name and voice list in getVoiceName and loadSpeakers; any other
     * value selects the local ones. speakCurrentText lowers it to 0 on its second retry.
     */
    private int speakerType = 1;
    private String speaker = "0";
    /**
     * tts 引擎
     */
    private TtsEngine engine;
    private PlayerEvents stateListener;
    private CharSequence[] speakerNames;
    private CharSequence[] speakerValues;
    // 语速
    private int speed2 = PlaySettings.getPlaySpeed();
    /**
     * Counts engine reloads since the last successful startSpeaking; speakCurrentText resets it to
     * 0 on success.
     */
    private int retryCount = 0;

    public XunFeiTtsPlayer(BaseActivity activity) {
        super(activity);

        retryCount = 0;
        // Field initializers run before this body, so initCallback is already set; create answers
        // through initCallback.onInit, which is what sets initialized.
        engine = TtsManager.getInstance();
        engine.create(activity, initCallback);
    }

    public void reloadEngine() {
        if (engine != null) {
            engine.create(getActivity(), initCallback);
        }
    }

    /**
     * Reports speakerType, which this class only ever sets to 1 or 0, through the duration
     * accessor.
     */
    @Override
    public int getDuration() {
        return speakerType;
    }

    @Override
    public void setVolume(int volume) {
        // The value is persisted as the play speed and kept in speed2, which getPosition returns
        // and the next start sends as the speak speed: setVolume(60) leads to setSpeakSpeed("60").
        PlaySettings.setPlaySpeed(volume);
        this.speed2 = volume;
    }

    @Override
    public int getPosition() {
        return speed2;
    }

    @Override
    public void setPitch(int pitch) {
    }

    public void setStateListener(PlayerEvents listener) {
        this.stateListener = listener;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getVoiceName() {
        if (speakerType == 1) {
            return PlaySettings.getOnlineRoleName();
        } else {
            return PlaySettings.getLocalRoleName();
        }
    }

    /**
     * Tears the player down: stops and destroys the engine, detaches when the flag is true, and
     * drops the state listener. initialized is left as it was.
     */
    @Override
    public void setAutoScroll(boolean autoScroll) {
        if (engine != null) {
            engine.stopSpeaking();
            engine.destroy();
        }
        if (autoScroll) {
            detach();
        }
        this.stateListener = null;
    }

    /**
     * 开始朗读
     */
    @Override
    public void start() {

        Logger.error("======================beginPlay=");
        speakCurrentText();
    }

    private void speakCurrentText() {
        // initialized turns true only in initCallback for code 0, so calls made before the engine
        // is ready do nothing.
        if (!initialized) {
            return;
        }
        if (engine != null) {
            if (this.textPager == null || TextUtils.isEmpty(this.textPager.text.toString())) {
                return;
            }
            mode = 1;
            // Every start reapplies online mode, the current speaker, speed2 as speed and a fixed
            // pitch of 50 before speaking.
            engine.setOffLine(false);
            engine.setSpeaker(speaker);
            engine.setSpeakSpeed("" + getPosition());
            engine.setSpeakPitch("50");
            // Starts at 2 so that an exception from startSpeaking is handled as a failed start.
            int code = 2;
            try {
                code = engine.startSpeaking(
                        this.textPager.getText(),
                        speakCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure the engine is destroyed, then recreated while retryCount is below 2.
            // Trace: the first failure reloads and sets retryCount to 1, the second switches
            // speakerType from 1 to 0, reloads and sets 2, the third shows the toast and
            // dispatches 770.
            if (code != 0) {
                String msg = "start speak error : " + code;
                Log.e(TAG, msg);
                if (engine != null) {
                    engine.destroy();
                }
                if (retryCount < 2) {
                    if (retryCount == 1 && speakerType == 1) {
                        speakerType = 0;
                    }
                    try {
                        reloadEngine();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retryCount++;
                } else {
                    ToastUtils.showTopRes(R.string.error_iflytek_init);
                    dispatchProgress(770);
                }
            } else {
                retryCount = 0;
            }
        }
    }

    /**
     * 暂停朗读
     */
    @Override
    public void pause() {

        Logger.error("======================pausePlay=");
        mode = 2;
        if (engine != null) {
            engine.pauseSpeaking();
        }
    }

    /**
     * 继续朗读
     */
    @Override
    public void resume() {

        Logger.error("======================resumePlay=");
        mode = 1;
        if (engine != null) {

            engine.resumeSpeaking();
        }
    }

    /**
     * 停止朗读
     */
    @Override
    public void stop() {

        Logger.error("======================cancelPlay=");
        mode = 0;
        if (engine != null) {
            engine.stopSpeaking();
        }
        if (this.textPager != null) {
            this.textPager.clear();
        }
    }


    public void loadSpeakers() {
        // engine must be non-null here; the flag is true exactly when speakerType is not 1, the
        // local case in getVoiceName.
        Map<String, String> map = engine.getSpeakers(speakerType != 1);
        if (map != null) {
            int i = 0;
            Set<String> keys = map.keySet();
            // One slot more than the map: with 3 voices both arrays hold 4 entries, indices 0 to 2
            // filled in key-set order and index 3 used by the add-role entry or left null.
            speakerNames = new CharSequence[keys.size() + 1];
            speakerValues = new CharSequence[keys.size() + 1];
            for (String key : keys) {
                speakerNames[i] = key;
                speakerValues[i] = map.get(key);
                i++;
            }
            // The add-role entry, with an empty value, is offered only for the non-1 speaker type
            // and only when the engine supports adding speakers.
            if (speakerType != 1 && engine.isSupportAddSpeaker(true)) {
                speakerNames[i] = getActivity().getString(R.string.iflytek_add_role);
                speakerValues[i] = "";
            }
        } else {
            speakerNames = null;
            speakerValues = null;
        }
    }

    public CharSequence[] getSpeakerNames() {
        return speakerNames;
    }

    public CharSequence[] getSpeakerValues() {
        return speakerValues;
    }

    /**
     * 设备是否准备就绪
     */
    @Override
    public boolean isReady() {
        // A null engine surfaces as NullPointerException, which is caught and reported as not
        // ready.
        try {
            return engine.isServiceInstalled();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void play() {

        prepareVoiceData(null);
    }

    private void prepareVoiceData(String addRole) {

        // srcFile stays null if the engine's component info cannot be read.
        String apkPath = PlaySettings.getIflytekApkPath();
        String srcFile = null;
        try {
            srcFile = engine.getComponentInfo().downloadUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        File desFile = new File(apkPath);
        // An existing non-empty package at apkPath is offered for installation; otherwise the path
        // is marked for deletion at VM exit and a download starts from addRole if given, else from
        // the component URL. play passes null, so it always uses the component URL.
        if (desFile.isFile() && desFile.length() > 0) {
            TtsManager.showInstallDialog(activity, srcFile, apkPath);
        } else {
            desFile.deleteOnExit();
            String url = TextUtils.isEmpty(addRole) ? srcFile : addRole;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            TtsManager.downloadComponent(activity, url, apkPath);
        }

    }

    /**
     * Set only by a successful onInit and never cleared in this class; speakCurrentText refuses to
     * run while it is false.
     */
    boolean initialized = false;
    private TtsInitListener initCallback = new TtsInitListener() {
        @Override
        public void onInit(int code) {
            getActivity().dismissLoading();
            if (code == 0) {
                initialized = true;
                if (stateListener != null)
                    stateListener.onStart();
                // With autoPlay false this init only sets it true, so the next successful init,
                // such as after reloadEngine, speaks at once. stateListener sees onStart and then
                // onStop around this step.
                if (autoPlay)
                    speakCurrentText();
                else
                    autoPlay = true;

                if (stateListener != null)
                    stateListener.onStop();

            } else if (code != 1) {
                // Codes other than 0 and 1 are failures: the engine is destroyed and 770 is
                // dispatched. Code 1 only dismisses the loading indicator.
                String msg = "init speak error : " + code;
                Log.e(TAG, msg);
                ToastUtils.showTopRes(R.string.error_iflytek_init);
                if (engine != null) {
                    engine.destroy();
                }
                dispatchProgress(770);
            }
        }
    };

    /**
     * Each engine callback is reposted with runOnUiThreadSafely; ttsEngine is checked when the
     * Runnable runs, not when the event arrives, so a listener removed in between gets nothing.
     */
    private TtsListener speakCallback = new TtsListener() {

        @Override
        public void onSpeechStart() {
            Logger.error("======================onSpeakBegin=");
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (XunFeiTtsPlayer.this.ttsEngine != null) {
                        ttsEngine.onSpeechStart();
                    }
                }
            });
        }

        @Override
        public void onSpeechPause() {

            Logger.error("======================onSpeakPaused=");
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (XunFeiTtsPlayer.this.ttsEngine != null) {
                        XunFeiTtsPlayer.this.ttsEngine.onSpeechPause();
                    }
                }
            });
        }

        @Override
        public void onSpeechResume() {
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (XunFeiTtsPlayer.this.ttsEngine != null) {
                        XunFeiTtsPlayer.this.ttsEngine.onSpeechResume();
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(final int start, final int end, final int pos) {
            // 合成进度
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (XunFeiTtsPlayer.this.ttsEngine != null) {
                        XunFeiTtsPlayer.this.ttsEngine.onProgressChanged(start, end, pos);
                    }
                }
            });
        }

        @Override
        public void onProgressChangedWithText(final int start, final int end, final int pos, final String text) {
            // 播放进度
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (XunFeiTtsPlayer.this.ttsEngine != null) {
                        XunFeiTtsPlayer.this.ttsEngine.onProgressChangedWithText(start, end, pos, text);
                    }
                }
            });
        }

        @Override
        public void onSpeechFinish() {
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (XunFeiTtsPlayer.this.ttsEngine != null) {
                        try {
                            XunFeiTtsPlayer.this.ttsEngine.onSpeechFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onError(TtsError error) {
            Logger.error("======================onSpeakError=");

            // Code 2 shows the no-network string; any other code shows the engine's own message.
            if (error.code == 2) {
                com.tormelin.commonlib.common.ToastUtils.showShortText(com.tormelin.commonlib.common.ResourceUtils.getString(R.string.no_net_toast));
            } else {
                com.tormelin.commonlib.common.ToastUtils.showShortText(error.message);
            }
            // Mode returns to 0 and the listener then gets onSpeechFinish, so an error ends
            // playback the same way a normal finish does.
            setMode(0);
            if (error != null) {
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {

                        if (XunFeiTtsPlayer.this.ttsEngine != null) {
                            try {
                                XunFeiTtsPlayer.this.ttsEngine.onSpeechFinish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * 删除文件
     *
     * @param file 要删除的文件
     * @return 成功删除~truedd
     */
    public static boolean renameAndDelete(File file) {
        if (file != null) {
            // Renames to a sibling named by the current time in milliseconds and deletes that; if
            // the rename fails the new name does not exist and false is returned. A null file also
            // returns false.
            String path = file.getParent() + File.separator + System.currentTimeMillis();
            File desFile = new File(path);
            file.renameTo(desFile);
            return desFile.delete();
        }

        return false;
    }

    /**
     * 删除文件
     *
     * @param srcFile 要删除的文件路径
     * @return 成功删除~truedd
     */
    public static boolean deleteFilePath(String srcFile) {
        // A null path throws from the File constructor before renameAndDelete's null check is
        // reached.
        return renameAndDelete(new File(srcFile));
    }
}

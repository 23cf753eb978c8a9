/*
 * Drives the Baidu SpeechSynthesizer instance behind the TtsEngine calls. The constructor reads
 * credentials from manifest meta-data and fills the speaker maps from string arrays. create copies
 * the bundled model assets, runs reInitEngine and then notifies the TtsInitListener. reInitEngine
 * configures and initialises the SDK only while hasInited is false, and destroy and a mode change
 * clear that flag so the next call rebuilds the engine. The SDK listener relays events to the
 * TtsListener from the latest startSpeaking, and an audio focus listener pauses and resumes
 * playback.
 */
package com.tormelin.tts;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.tormelin.AppInfoUtils;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.tts.baidu.R;
import com.tormelin.tts.baidu.TtsAssetUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Baidu speech engine behind TtsEngine; cloud speakers map names to params, local speakers map
 * names to params and params to model files.
 */
public class TtsImpl implements TtsEngine {

    /**
     * Maps the display names from baidu_player_name_list to SDK speaker params; setSpeaker checks
     * incoming values against this map's values.
     */
    Map<String, String> cloudSpeaker = new HashMap<String, String>();

    /*
     * 初始化完成回调
     */
    private TtsInitListener ttsInitListener;
    TtsEngine.ComponentInfo componentInfo;
    private Context context;
    private TtsListener listener;
    /**
     * Maps local display names to speaker params, and localSpeakerFiles then maps each param to a
     * model file name inside TEMP_DIR.
     */
    Map<String, String> localSpeaker = new HashMap<String, String>();
    Map<String, String> localSpeakerFiles = new HashMap<String, String>();
    private String appId;
    private String appKey;
    private String secretKey;
    /**
     * Overwritten in the constructor by the BAIDU_TTS_APP_SN meta-data value before any use.
     */
    private String sn = "YOUR_BAIDU_TTS_SN";
    /**
     * Starts as OFFLINE, so the first reInitEngine runs the auth and model-file branch; while
     * isSupportLocal returns false, setOffLine can only switch it to ONLINE.
     */
    private TtsMode ttsMode = TtsMode.OFFLINE;
    private static final String TAG = "TTSImpl";
    private StringBuilder mShowText = new StringBuilder();
    /**
     * Stores the last speaker choice so a rebuild reapplies it; an empty value falls back to "as"
     * offline and "0" online.
     */
    private String lastSpeakerOffline = "";
    private String lastSpeakerOnline = "";
    private static final String TEMP_DIR = StoragePaths.getInstance().getRootPath() + File.separator + "baiduTTS" + File.separator;
    private static final String TEXT_FILENAME = TEMP_DIR + "bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190221.dat";
    SpeechSynthesizer mSpeechSynthesizer;
    SpeechSynthesizerListener speechSynthesizerListener;

    /**
     * True once initTts has been called on the current engine; startSpeaking refuses to speak
     * while it is false.
     */
    boolean hasInited = false;
    /**
     * Top of the speed and pitch scale that adjustUnitValue maps 0 to 100 input onto.
     */
    public static final int MAX_UNIT = 13;
    public static final String MAX_UNIT_STRING = "" + MAX_UNIT;
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any gain resumes playback, and any loss, including a duckable one, pauses it; the
            // focus requested in startSpeaking is what triggers these.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    mSpeechSynthesizer.resume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mSpeechSynthesizer.pause();
                    break;
            }
        }
    };
    /**
     * Holds the text of the latest startSpeaking call, whose length scales the progress
     * percentage.
     */
    private String currentSpeakingContent;
    AudioManager audioManager;

    public TtsImpl(Context context) {
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        componentInfo = new TtsEngine.ComponentInfo();
        componentInfo.name = context.getString(R.string.tts_name_baidu);

        appId = AppInfoUtils.getMetaData(context, "BAIDU_TTS_APP_ID");
        appKey = AppInfoUtils.getMetaData(context, "BAIDU_TTS_APP_KEY");
        secretKey = AppInfoUtils.getMetaData(context, "BAIDU_TTS_APP_SECRET");
        sn = AppInfoUtils.getMetaData(context, "BAIDU_TTS_APP_SN");

        String[] cloudSpeakerNames = context.getResources().getStringArray(R.array.baidu_player_name_list);
        String[] cloudSpeakerParams = context.getResources().getStringArray(R.array.baidu_player_name_list_param);
        // The names and params arrays are paired by index, so params must be at least as long as
        // names; a repeated name keeps its last param.
        for (int i = 0; i < cloudSpeakerNames.length; i++) {
            cloudSpeaker.put(cloudSpeakerNames[i], cloudSpeakerParams[i]);
        }

        String[] localSpeakerNames = context.getResources().getStringArray(R.array.baidu_mix_player_name_list);
        String[] localSpeakerParams = context.getResources().getStringArray(R.array.baidu_mix_player_name_list_param);
        String[] localSpeakerFileNames = context.getResources().getStringArray(R.array.baidu_mix_player_name_list_files);
        // The loop is bounded by the params array, so the names and files arrays need at least as
        // many entries; the file map is keyed by param, not by name.
        for (int i = 0; i < localSpeakerParams.length; i++) {
            localSpeaker.put(localSpeakerNames[i], localSpeakerParams[i]);
            localSpeakerFiles.put(localSpeakerParams[i], localSpeakerFileNames[i]);
        }

        LoggerProxy.printable(false); // 日志打印在logcat中

        speechSynthesizerListener = new SpeechSynthesizerListener() {
            /**
             * 播放开始回调接口，调用startSpeaking接口后，播放引擎开始开始播放时回调
             */
            @Override
            public void onSpeechStart(String utteranceId) {
                if (listener != null) {
                    listener.onSpeechStart();
                }
            }

            /**
             * 播放进度回调接口，调用startSpeaking后，每合成一定音频长度后回调
             */
            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
                if (listener != null) {
                    // Progress is scaled against the text length: 200 characters at progress 50
                    // give 50*100/200 = 25 percent. With null or empty text the divisor is 100, so
                    // progress 50 reports 50. Both counts are always passed as 0.
                    int length = currentSpeakingContent == null || currentSpeakingContent.length() == 0 ? 100 : currentSpeakingContent.length();

                    listener.onProgressChanged(progress * 100 / length, 0, 0);
                }
            }

            /**
             * 播放正常结束，每条指令正常合成或者播放结束后回调
             */
            @Override
            public void onSpeechFinish(String utteranceId) {
                if (listener != null) {
                    listener.onSpeechFinish();
                }
            }

            /**
             * 当合成或者播放过程中出错时回调此接口
             *
             * @param error       包含错误码和错误信息
             */
            @Override
            public void onError(String utteranceId, SpeechError error) {
                if (listener != null) {
                    // 百度错误，错误码 -2 转为 2，其余原样传出
                    final int errCode = error.code != -2 ? error.code : 2;
                    listener.onError(new TtsError(errCode, error.description));
                }
            }

            /**
             * 合成正常结束，每条指令正常合成或者播放结束后回调
             */
            @Override
            public void onSynthesizeFinish(String baseResult) {

            }

            /**
             * 合成数据和进度的回调接口，分多次回调
             *
             * @param bytes       音频数据
             */
            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress, int engineType) {

            }

            @Override
            public void onSynthesizeStart(String utteranceId) {

            }
        };
    }

    @Override
    public void create(Context context, final TtsInitListener ttsInitListener) {
        // 需要实现 TtsInitListener 接口，并实现onInit(int status) 方法
        this.ttsInitListener = ttsInitListener;
        {
            // Copies bundled assets with the bd_etts_ prefix into the TTS directory only when the
            // target file is missing. A failure to list the assets is only printed, and setup
            // continues.
            String assetPath = TtsAssetUtils.getTtsDir(context);
            File file = new File(assetPath);
            try {
                for (String assetName : context.getResources().getAssets().list("")) {//assets下面
                    if (assetName.startsWith("bd_etts_")) {
                        File target = new File(file, assetName);
                        if (!target.exists()) {
                            TtsAssetUtils.copyFromAssets(context.getAssets(), assetName, target.getAbsolutePath(), true);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        reInitEngine();

        // onInit receives 0 once reInitEngine returns, whether or not the engine finished
        // initialising.
        if (this.ttsInitListener != null) {
            this.ttsInitListener.onInit(0);
        }
    }

    private void reInitEngine() {
        // Returns at once while an engine is initialised; destroy and setOffLine clear hasInited
        // to force a rebuild.
        if (hasInited) {
            return;
        }
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
        }
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(speechSynthesizerListener);

        int result = mSpeechSynthesizer.setAppId(appId);//必须
        // checkResult only logs a nonzero code, so setup continues either way.
        checkResult(result, "setAppId");

        // 2. 设置appKey/secretKey用户鉴权,必须
        result = mSpeechSynthesizer.setApiKey(appKey, secretKey);
        checkResult(result, "setApiKey");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUTH_SN, sn);

        boolean offline = ttsMode.equals(TtsMode.OFFLINE);
        if (offline) {
            // A failed offline authorisation returns here with hasInited still false, so
            // startSpeaking keeps returning 2 until a later rebuild succeeds.
            if (!checkAuth()) {
                return;
            }

            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                    TEMP_DIR + localSpeakerFiles.get(isEmpty(lastSpeakerOffline) ? "as" : lastSpeakerOffline));
        }

        // Reapplies the last accepted online speaker, or "0" if none was accepted; this runs in
        // both modes.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, isEmpty(lastSpeakerOnline) ? "0" : lastSpeakerOnline);

        // Volume, speed and pitch all start at 5; later setSpeakSpeed and setSpeakPitch calls
        // override the last two.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "5");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);

        // 设置播放器音频流类型
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // 可以设置离线资源ID和文件名,  开发者可以自行选择是否开启
        Map<String, String> params = new HashMap<>();
        if (offline) {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
        }
        // A nonzero initTts result is only logged; hasInited still becomes true, and later speak
        // calls go to this engine.
        result = mSpeechSynthesizer.initTts(ttsMode);

        checkResult(result, "initTts");
        hasInited = true;
    }

    private void checkResult(int result, String method) {
        if (result != 0) {
            print("error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu" +
                    ".com/docs/tts/122 ");
        }
    }

    private boolean isEmpty(String select) {
        // Null, empty and whitespace-only strings all count as empty.
        return select == null || select.trim().length() == 0;
    }

    private void print(String message) {
        Log.i(TAG, message);
        mShowText.append(message + "\n");
    }

    @Override
    public void stopSpeaking() {
        // This guard only matters before create, because destroy releases the engine but keeps the
        // reference.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
        }
    }

    @Override
    public void destroy() {
        // Clearing the flag makes startSpeaking return 2 and lets the next create or mode change
        // rebuild the engine.
        hasInited = false;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
        }
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public int startSpeaking(String text, TtsListener listener) {
        if (!hasInited) {
            // 2 signals that no engine is initialised; in that case the text and listener are not
            // stored.
            return 2;
        }
        this.currentSpeakingContent = text;
        // Each call replaces the listener, so later events from an earlier utterance go to the
        // newest listener.
        this.listener = listener;
        // Requests focus on the music stream, the same stream the engine plays on, so focus
        // changes reach audioFocusListener.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return mSpeechSynthesizer.speak(text);
    }

    @Override
    public void pauseSpeaking() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.pause();
        }
    }

    @Override
    public void resumeSpeaking() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.resume();
        }
    }

    @Override
    public void setSpeaker(String value) {
        if (mSpeechSynthesizer == null) {
            return;
        }

        // Online, value must be one of the cloud speaker params rather than a display name; any
        // other value is ignored.
        if (ttsMode.equals(TtsMode.ONLINE)) {
            if (cloudSpeaker.containsValue(value)) {
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, value);
                lastSpeakerOnline = value;
            }
        } else if (ttsMode.equals(TtsMode.OFFLINE)) {
            // Offline, value is a speaker param whose file name is matched case-insensitively
            // against the files in TEMP_DIR. A missing directory, a missing map entry or an
            // unmatched file leaves the current speaker unchanged.
            String filename = localSpeakerFiles.get(value);
            if (filename != null && filename.length() > 0) {
                File f = new File(TEMP_DIR);
                File[] files = f.listFiles();
                if (files == null) {
                    return;
                }
                for (File ff : files) {
                    if (ff.getName().equalsIgnoreCase(filename)) {
                        mSpeechSynthesizer.loadModel(TEXT_FILENAME, ff.getAbsolutePath());
                        lastSpeakerOffline = value;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setSpeakSpeed(String value) {
        if (mSpeechSynthesizer == null) {
            return;
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, adjustUnitValue(value));
    }

    /**
     * Maps a 0 to 100 string onto 0 to 13 with integer division and clamping: "50" gives 650/100 =
     * 6, "100" gives 13, and "-10" gives -1, which is clamped to 0. Null or unparseable input
     * throws in Integer.valueOf before unit changes, so the default 5 is returned.
     */
    private String adjustUnitValue(String value) {
        int unit = 5;
        try {
            unit = Integer.valueOf(value);
            unit = unit * MAX_UNIT / 100;
            unit = Math.max(0, Math.min(MAX_UNIT, unit));
        } catch (Throwable e) {

        }
        return "" + unit;
    }

    @Override
    public void setSpeakPitch(String value) {
        if (mSpeechSynthesizer == null) {
            return;
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, adjustUnitValue(value));
    }

    @Override
    public void setOffLine(boolean value) {
        {
            TtsMode oldMode = ttsMode;
            // Because isSupportLocal returns false, this always yields ONLINE. A rebuild happens
            // only when the mode changes, as on the first call after construction, which moves
            // from OFFLINE to ONLINE.
            ttsMode = isSupportLocal() && value ? TtsMode.OFFLINE : TtsMode.ONLINE;
            if (oldMode != ttsMode) {
                hasInited = false;
                reInitEngine();
            }
        }
    }

    @Override
    public void requestAddMoreSpeaker(Context context) {

    }

    @Override
    public Map<String, String> getSpeakers(boolean isOffLine) {
        // Returns the internal maps themselves, so caller edits to the cloud map change which
        // values setSpeaker accepts online.
        if (isOffLine) {
            return localSpeaker;
        }
        return cloudSpeaker;
    }

    @Override
    public TtsEngine.ComponentInfo getComponentInfo() {
        return componentInfo;
    }

    @Override
    public boolean isSupportAddSpeaker(boolean isOffLine) {
        return false;
    }

    @Override
    public boolean isSupportLocal() {
        return false;
    }

    private boolean checkAuth() {
        // A null AuthInfo counts as success; only a non-null failed result stops the offline
        // setup, after its detail message is logged.
        AuthInfo authInfo = mSpeechSynthesizer.auth(ttsMode);

        if (authInfo != null && !authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            print("【error】鉴权失败 errorMsg=" + errorMsg);
            return false;
        } else {
            print("验证通过，离线正式授权文件存在。");
            return true;
        }
    }

    /**
     * 是否安装对应服务
     */
    @Override
    public boolean isServiceInstalled() {
        return true;
    }
}

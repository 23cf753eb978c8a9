/*
 * Holds the single TtsEngine for the process and handles installing a speech component from a
 * downloaded package. getInstance loads the engine by class name through reflection, so this
 * module compiles without the implementation present. It falls back to DefaultTts when loading
 * fails. showInstallDialog and downloadComponent call each other: a download ends by showing the
 * dialog again, and choosing to clear in the dialog starts a new download.
 */
package com.tormelin.bookread.tts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.listen.XunFeiTtsPlayer;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.tts.TtsEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TtsManager {
    /**
     * Created lazily by getInstance and then reused. Once it is set, including to the fallback, it
     * is never rebuilt.
     */
    static TtsEngine instance;
    public static final int REQUEST_CODE = 3396;
    public static final String TTS_IMPL_CLASS = "com.tormelin.tts.TtsImpl";

    /**
     * Needs a public constructor taking a Context and passes it the context from
     * LocalViewCacheManager. Each of the caught reflection failures, or an object that is not a
     * TtsEngine, leaves engine null.
     */
    public static TtsEngine getInstance() {
        if (instance == null) {
            TtsEngine engine = null;
            try {
                //使用反射动态创建具体实现
                Class tts = Class.forName(TTS_IMPL_CLASS);
                Constructor constructor = tts.getConstructor(Context.class);
                Object obj = constructor.newInstance(LocalViewCacheManager.getContext());
                if (obj instanceof TtsEngine) {
                    engine = (TtsEngine) obj;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // The fallback is cached, so a failed lookup is not retried on later calls.
            instance = (engine != null) ? engine : new DefaultTts();
        }
        return instance;
    }

    /**
     * Forces creation first, then returns true only when the cached engine is not the DefaultTts
     * fallback.
     */
    public static boolean isRealTtsAvailable() {
        if (instance == null) {
            getInstance();
        }
        return !(instance instanceof DefaultTts);
    }

    /**
     * The first button deletes the file and downloads it again from the engine's component
     * download URL. The second button hands the existing file to the APK installer. Any exception
     * while building or showing the dialog is only printed.
     */
    public static void showInstallDialog(final Activity activity, final String name, final String filePath) {
        try {
            TwoButtonDialog dialog = new TwoButtonDialog(activity, R.string.title_listen_dialog, R.string.xunfei_install_info, R.string.xunfei_install_clear, R.string.xunfei_install_continue);
            dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {
                @Override
                public void onButton1Click() {
                    //删除
                    XunFeiTtsPlayer.deleteFilePath(filePath);
                    //删除完当安装一次
                    final String lable = getInstance().getComponentInfo().downloadUrl;
                    downloadComponent(activity, lable, filePath);
                }

                @Override
                public void onButton2Click(boolean isChecked) {
                    //继续
                    AppUtils.installApk((Context) activity, filePath);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name argument is the URL handed to FileFetchTask. The fetch runs on AsyncTask's shared
     * thread pool, and on completion its result is passed back as the file path for the install
     * dialog.
     */
    public static void downloadComponent(final Activity activity, final String name, final String saveFileName) {
        FileFetchTask fileFetchTask = new FileFetchTask(name, saveFileName);
        fileFetchTask.setCallback(new FileFetchTask.ResultCallback() {
            @Override
            public void onComplete(String result, String id, int code) {
                showInstallDialog(activity, name, result);
            }
        });
        fileFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

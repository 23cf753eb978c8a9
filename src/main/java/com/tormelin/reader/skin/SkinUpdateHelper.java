/*
 * Fetches the current skin description from the server, keeps a serialised SkinBean on disk as the
 * last known skin, and drives SkinManager to apply the downloaded skin archive or reset to the
 * default. updateSkin is the entry point. On a successful reply it builds a new bean, saves it
 * when it differs from the saved one, then applies a cached archive or downloads a fresh one. On
 * any request failure it falls back to applySavedSkin. The bean file and the archives share
 * SKIN_DIR, and each archive is named after the last path segment of its url.
 */
package com.tormelin.reader.skin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.skin.Response_40035;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.changeskin.SkinManager;
import com.tormelin.changeskin.callback.SkinLoadCallback;
import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;

public class SkinUpdateHelper {

    /**
     * 保存皮肤信息的文件名
     */
    private static final String SKIN_PACKAGE_NAME = "com.tormelin.skin";

    /**
     * Directory for the skin archives and the bean file, ending with a separator.
     */
    static String SKIN_DIR = StoragePaths.getPath("/skin") + File.separator;
    /**
     * Path of the serialised bean, named by SKIN_PACKAGE_NAME inside SKIN_DIR.
     */
    static String SKIN_BEAN_FILE = SKIN_DIR + File.separator + SKIN_PACKAGE_NAME;
    /**
     * A download url must contain this suffix to be accepted, and skinFileName cuts the file name
     * at it.
     */
    static String SKIN_FILE_SUFFIX = ".zip";

    /**
     * 请求服务器拉去新皮肤.
     * <p>
     * 并保存当前的皮肤到硬盘.
     */
    public static void updateSkin(final Context context) {
        // Builds the request for action 40035; the reply is parsed into Response_40035 by the
        // TypedDataParser passed last.
        String url = new UrlBuilder().buildUrlWithAction(40035);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_40035>() {
            @Override
            public void onData(String actionUrl, BaseData<Response_40035> data) {
                // A missing reply or a non-success status code falls back to the saved skin
                // instead of resetting.
                if (data == null || data.StatusCode != BaseData.SUCCESS_CODE) {
                    applySavedSkin(context);
                    return;
                }
                // 当前皮肤在有效时间内, 就执行皮肤替换操作
                Response_40035 body = data.get();
                // An empty body with a success code leaves the current skin as it is.
                if (body == null) {
                    return;
                }
                String skinUrl = body.downUrl;
                if (TextUtils.isEmpty(skinUrl)) {
                    SkinManager.getInstance().reset();
                    Logger.warn("\u8bf7\u6c42skin\u65b9\u6cd5\u8fd4\u56de\u7684\u6570\u636e\u4e2d \u65e0 skin \u7684apk\u8def\u5f84");
                    return;
                }
                if (!skinUrl.contains(SKIN_FILE_SUFFIX)) {
                    SkinManager.getInstance().reset();
                    Logger.warn("\u8bf7\u6c42skin\u65b9\u6cd5\u8fd4\u56de\u7684\u6570\u636e\u4e2d \u65e0 .apk");
                    return;
                }
                // E.g. a url ending in /skins/theme.zip gives /theme.zip.
                final String filePath = skinFileName(skinUrl);
                SkinBean curSkin = loadSavedSkin(context);
                final SkinBean newSkin = new SkinBean();
                newSkin.skinId = body.skinId;
                newSkin.url = skinUrl;
                newSkin.beginTime = body.beginTime;
                newSkin.endTime = body.endTime;
                newSkin.topFont = body.topFont;
                newSkin.topOnFontColor = body.topOnFontColor;
                newSkin.topOffFontColor = body.topOffFontColor;
                newSkin.bottomFont = body.bottomFont;
                newSkin.bottomOffFontColor = body.bottomOffFontColor;
                newSkin.bottomOnFontColor = body.bottomOnFontColor;
                newSkin.pageColor = body.pageColor;
                // Without a package name from the server, the name is taken from the file name
                // minus the leading separator and the extension, so /theme.zip gives theme.
                newSkin.packageName = TextUtils.isEmpty(body.skinPackageName) ? filePath.substring(1, filePath.lastIndexOf(".")) : body.skinPackageName;
                if (!TextUtils.isEmpty(newSkin.packageName)) {
                    // Compares every field but applyTime, so any change of url, colour, font or
                    // time window counts as a new skin; a null saved bean always counts as
                    // changed.
                    boolean skinChanged = !newSkin.equals(curSkin);
                    // The bean is saved before the time check, so an expired skin is still
                    // recorded as the last known one.
                    if (skinChanged) {
                        // 保存皮肤
                        saveSkin(context, newSkin);
                    }
                    curSkin = newSkin;
                    // isOutDate is true only after endTime, so a skin whose window has not started
                    // yet still goes on to be applied here.
                    if (curSkin.isOutDate()) {
                        // 皮肤失效, 退回默认皮肤
                        SkinManager.getInstance().reset();
                        return;
                    }
                    else {

                        File fileApk = new File(SKIN_DIR, filePath);
                        // The cached archive is reused only when it exists, the bean did not
                        // change and the file holds at least 50 bytes; in every other case it is
                        // downloaded again.
                        if (fileApk.exists() && !skinChanged && fileApk.length() >= 50) {
                            SkinManager.getInstance().apply(fileApk.getAbsolutePath(), newSkin.packageName, "", new SkinLoadCallback.EmptyCallback() {
                                @Override
                                public void onError(Exception e) {
                                    super.onError(e);
                                    // A cached archive that fails to load is deleted, so the next
                                    // updateSkin finds no file and downloads it again.
                                    if (fileApk != null && fileApk.exists()) {
                                        fileApk.delete();
                                    }
                                }
                            });
                        } else {
                            // The old file is removed before the download, so the fetch starts
                            // from an empty target path.
                            if (fileApk.exists()) fileApk.delete();
                            FileFetchTask task = new FileFetchTask(skinUrl, fileApk.getAbsolutePath(), "", 0, false, true);
                            task.setCallback(new FileFetchTask.ResultCallback() {
                                @Override
                                public void onComplete(String filePath, String url, int statusCode) {
                                    // Applies the path reported by the task, with the package name
                                    // captured in newSkin.
                                    SkinManager.getInstance().apply(filePath, newSkin.packageName, "", new SkinLoadCallback.EmptyCallback());
                                }
                            });
                            // Runs on AsyncTask's shared thread pool rather than the serial
                            // executor.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    }
                } else {
                    // An empty package name resets to the default skin, and nothing is saved.
                    SkinManager.getInstance().reset();
                }

            }

            @Override
            public void onError(String s, int errorCode) {
                // Network errors take the same fallback as a failed status code.
                applySavedSkin(context);
            }
        }, new TypedDataParser(Response_40035.class));
    }

    /**
     * Applies the saved bean's archive when now is within its window, and otherwise resets; with
     * no saved bean nothing changes. The archive path is rebuilt from the saved url the same way
     * updateSkin names it, and its existence is not checked here.
     */
    private static void applySavedSkin(Context context) {
        SkinBean curSkin = loadSavedSkin(context);
        if (curSkin != null) {
            if (curSkin.isWork()) {
                SkinManager.getInstance().apply(new File(SKIN_DIR, skinFileName(curSkin.url)).getAbsolutePath(), curSkin.packageName, "", new SkinLoadCallback.EmptyCallback());
            } else {
                SkinManager.getInstance().reset();
            }
        }
    }

    /**
     * Returns the url's last separator-led segment up to and including the suffix, e.g. a url
     * ending in /skins/theme.zip?v=2 gives /theme.zip. The leading separator is kept, and new
     * File(SKIN_DIR, name) resolves it under SKIN_DIR. Returns an empty string when there is no
     * separator or no suffix.
     */
    private static String skinFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int dir = (url == null) ? -1 : url.lastIndexOf(File.separator);
        int suffix = (url == null || !url.contains(SKIN_FILE_SUFFIX)) ? -1 : url.lastIndexOf(SKIN_FILE_SUFFIX);
        if (dir < 0 || suffix < 0) {
            return "";
        }

        return url.substring(dir, suffix + SKIN_FILE_SUFFIX.length());
    }


    private static SkinBean loadSavedSkin(Context context) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        SkinBean curSkinBean = null;
        try {
            File fileBean = new File(SKIN_BEAN_FILE);
            if (!fileBean.isFile()) {
                return null;
            }
            fis = new FileInputStream(fileBean);
            // resolveClass rejects every class but SkinBean, so the stream cannot build objects of
            // other types; SkinBean holds only int and String fields, which need no other class
            // lookup.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!SkinBean.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in skin file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Any failure, including a rejected class or a failed cast, is logged and leaves the
            // result null, which callers treat as no saved skin.
            curSkinBean = (SkinBean) ois.readObject();
        } catch (IOException e) {
            Logger.error(e);
        } catch (ClassNotFoundException e) {
            Logger.error(e);
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            // The object stream is closed before the file stream it wraps.
            closeQuietly(ois);
            closeQuietly(fis);
        }
        return curSkinBean;
    }

    private static void saveSkin(Context context, SkinBean skinBean) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File file = new File(SKIN_BEAN_FILE);
            // Creates SKIN_DIR on the first save; the file itself is then created or overwritten
            // whole.
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
            }
            fos = new FileOutputStream(new File(SKIN_BEAN_FILE));
            oos = new ObjectOutputStream(fos);
            oos.writeObject(skinBean);
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(oos);
            closeQuietly(fos);
        }
    }

    /**
     * Ignores null and logs any close failure, so one failed close does not skip the next.
     */
    private static final void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

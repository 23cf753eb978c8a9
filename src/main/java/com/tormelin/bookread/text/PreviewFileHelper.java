/*
 * Fetches a chapter's purchase preview through interface 20018 and keeps preview files per account
 * under <root>/preview/<accountId>/<bookName>/. fetchPurchaseAsync writes the preview lines to a
 * .txt file. When the chapter costs nothing or is already bought and a download URL is given, it
 * downloads the chapter zip, clears the book's preview dir and returns the unzip result instead.
 * The path helpers, the delete and clear methods and the name converters all build on
 * getPreviewRootDir and getBaseDir. purchaseChapter wraps the fetch in the activity's loading
 * indicator.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.lib.util.LogUtils;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.file.FileUtils;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.common.ChapterZipUtils;
import com.tormelin.common.CommonInterfaceCaller;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.net.response.Action_20018_Response;
import com.tormelin.commonlib.net.response.Response20018Wapper;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.CommonPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PreviewFileHelper {
    private static final String PURCHASE_FILE_SUFFIX = "_20018.nd";
    private static final String INFO_FILE_SUFFIX = "_20002.nd";
    private static final String TEXT_SUFFIX = ".txt";
    public static final String PREVIEW_DIR_NAME = "preview";
    /**
     * ChapterDownloadTask compares its refresh type with MODE_ONE to decide whether to skip
     * onChapterChanged.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static final int PURCHASE_API = 20018;
    public static final int INFO_API = 20002;

    public interface PreviewCallback {
        void onResult(String text);
    }
    
    /**
     * 章节购买预览
     */
    public static void fetchPurchaseAsync(String bookId, String chapterId, String bookName, String chapterName, PreviewCallback callback) {
        // doInBackground runs on the NetExecutors executor, while onPostExecute, and with it the
        // callback, runs on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String filePath = getPurchaseFilePath(bookName, chapterName);
                Map<String, Object> inputBody = new HashMap<>();
                inputBody.put("BookId", bookId);
                inputBody.put("ChapterId", chapterId);
                String url = CommonInterfaceCaller.callInterface(PURCHASE_API, inputBody);
                Response20018Wapper wrapper = DataPuller.getInstance().getData(url, filePath, new Parser<Response20018Wapper>() {
                    @Override
                    public Response20018Wapper analysis(byte[] bytes) {
                        // new String(bytes) decodes with the platform default charset.
                        return JSON.parseObject(new String(bytes), Response20018Wapper.class);
                    }
                });
                // result stays empty when the wrapper is null, the status is not 10000 or reading
                // the first entry fails, so the callback then receives an empty string.
                String result = "";
                if (wrapper != null && wrapper.StatusCode == 10000) {
                    try {
                        // An empty or null ResponseObject throws here, and the Throwable catch
                        // below leaves result empty.
                        Action_20018_Response response = wrapper.ResponseObject.get(0);
                        if (response != null) {
                            if (response.forAmountNotEnough != null) {
                                // result becomes the path of the written text file, not the text
                                // itself.
                                result = writeTextFile(bookName, chapterName, TextUtils.isEmpty(response.forAmountNotEnough.fewLines) ? chapterName : response.forAmountNotEnough.fewLines);
                            }
                            if (response.need == 0 || response.hasBought) {
                                if (!TextUtils.isEmpty(response.downloadUrl)) {
                                    // 下载成功后清除该书的预览缓存
                                    try {
                                        String zipPath = getDownloadZipPath(bookId, chapterName);

                                        String path = StoragePaths.toFullPath(zipPath);
                                        if (AppMetaUtils.matchesMask(112233, 1500)) {
                                            boolean success = DataPuller.getInstance().getDownloadFile(response.downloadUrl, path, -1);
                                            if (success) {
                                                // This deletes the whole book's preview dir,
                                                // including the text file just written. That is why
                                                // result is replaced by the unzip output that
                                                // follows.
                                                PreviewFileHelper.clearChapterDir(bookName);
                                                result = ChapterZipUtils.unzipChapter(zipPath, chapterName);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }
    
    /**
     * Example: for account 7, book "B" and chapter "C", this returns
     * <root>/preview/7/B/C_20018.nd.
     */
    public static String getPurchaseFilePath(String bookName, String chapterName) {
        return getChapterDir(bookName) + chapterName + PURCHASE_FILE_SUFFIX;
    }

    public static String getBaseDir() {
        // Keying on the account id keeps each account's previews in its own directory.
        return CommonPrefs.getAccountId() + File.separator;
    }

    public static void deletePurchaseFile(String bookName, String chapterName) {
        String filePath = getPurchaseFilePath(bookName, chapterName);
        if (filePath != null) {
            try {
                new File(filePath).delete();
            } catch (Throwable t) {
                LogUtils.e(t);
            }
        }
    }

    public static String getInfoFilePath(String bookName, String chapterName) {
        return getChapterDir(bookName) + chapterName + INFO_FILE_SUFFIX;
    }

    public static void deleteInfoFiles(String bookName, String chapterName) {
        String filePath = getInfoFilePath(bookName, chapterName);
        new File(filePath).delete();
        // Swapping the info suffix for .txt also removes the preview text file. For chapter "C",
        // both C_20002.nd and C.txt are deleted.
        new File(filePath.replace(INFO_FILE_SUFFIX, TEXT_SUFFIX)).delete();
    }

    public static String writeTextFile(String bookName, String chapterName, String value) {
        String filePath = getChapterDir(bookName) + chapterName + TEXT_SUFFIX;
        // An empty value is replaced by the chapter name before writing.
        FileUtils.writeText(TextUtils.isEmpty(value) ? chapterName : value, filePath);
        return filePath;
    }

    @NonNull
    private static String getChapterDir(String bookName) {
        return getPreviewRootDir() + getBaseDir() + bookName + File.separator;
    }

    private static String getPreviewRootDir() {
        return StoragePaths.getInstance().getRootDir() + File.separator + PREVIEW_DIR_NAME + File.separator;
    }

    public static String toPurchaseFileName(String txtFileName) {
        // Example: "C.txt" becomes "C_20018.nd", and a name not ending in .txt gives an empty
        // string. replace swaps every ".txt" in the name.
        return !txtFileName.endsWith(TEXT_SUFFIX) ? "" : txtFileName.replace(TEXT_SUFFIX, PURCHASE_FILE_SUFFIX);
    }
    public static String toInfoFileName(String txtFileName) {
        return !txtFileName.endsWith(TEXT_SUFFIX) ? "" : txtFileName.replace(TEXT_SUFFIX, INFO_FILE_SUFFIX);
    }


    public static boolean isInPreviewDir(String filePath) {
        // This matches the preview root anywhere in the path and for any account. isInBaseDir, by
        // contrast, needs the path to start with the current account's dir.
        return filePath.contains(getPreviewRootDir());
    }

    public static boolean isInBaseDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return path.startsWith(getPreviewRootDir() + getBaseDir());
        }
    }

    public static void clearPreviewDir() {
        String path = getPreviewRootDir();
        FileUtils.deleteFile(new File(path));
    }

    public static void clearChapterDir(String bookName) {
        String path = getChapterDir(bookName);
        // A null bookName concatenates as "null". So for null or any casing of "null", the chapter
        // dir ends in .../<accountId>/null/, and its parent, the current account's whole preview
        // dir, is deleted instead.
        if (TextUtils.isEmpty(bookName) || bookName.equalsIgnoreCase("null")) {
            FileUtils.deleteFile(new File(path).getParentFile());
        } else {
            FileUtils.deleteFile(new File(path));
        }
    }

    /**
     * The loading indicator is dismissed on both paths: at once when the chapter is not found,
     * otherwise in the fetch callback.
     */
    public static void purchaseChapter(String bookId, int chapterIndex, ChapterBuyViewModel chapterProvider, TextViewerActivity activity) {
        if (activity != null) {
            activity.showLoadingIfNeeded();
        }
        ChapterList data = chapterProvider.getChapterCache().getValue();
        // Dismisses the loading indicator and returns when the chapter list or chapter is
        // unavailable.
        ChapterItem chapterItem = data == null ? null : data.findChapterByIndex(chapterIndex);
        if (chapterItem == null) {
            if (activity != null) {
                activity.dismissLoading();
            }
            return;
        }
        PreviewFileHelper.fetchPurchaseAsync(bookId, chapterItem.chapterInfo.id, chapterProvider.getBookName(), chapterItem.chapterInfo.name, new PreviewFileHelper.PreviewCallback() {
            @Override
            public void onResult(String text) {
                if (activity != null) {
                    activity.dismissLoading();
                    activity.onChapterChanged(text);
                }
            }
        });
    }

    public static String getDownloadZipPath(String bookId, String chapterName) {
        // Unlike ChapterDownloadTask.buildZipPaths, this passes the book id through
        // AppUtils.stripIllegalFileChars first. The path stays relative until
        // StoragePaths.toFullPath resolves it.
        String dir = "/download/" + AppUtils.stripIllegalFileChars(bookId);
        return dir + "/" + chapterName + ".zip";
    }
}

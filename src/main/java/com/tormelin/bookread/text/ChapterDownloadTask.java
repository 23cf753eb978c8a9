/*
 * Runs a chapter refresh as an AsyncTask. Before the background step, it shows loading, deletes
 * the chapter's old download zip and starts a purchase-preview fetch. On completion it dismisses
 * loading and may show a success toast. The preview fetch runs on its own executor, so its
 * callback can arrive before or after onPostExecute. Chapters are looked up in the shared chapter
 * cache of the ChapterBuyViewModel passed in, and buildZipPaths builds download paths under
 * /download/<bookId>.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;

import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;

public class ChapterDownloadTask extends AsyncTask<Void, Void, String> {
    private String bookId;
    private String chapterId;
    private String sourceUrl;
    private String title;
    private int chapterIndex;
    private int position;
    private String tag;
    private final boolean showProgress;
    private BaseActivity activity;
    /**
     * A value of -1 turns on the success toast in showRefreshResult. PreviewFileHelper.MODE_ONE
     * makes the preview callback skip onChapterChanged.
     */
    private final int refreshType;
    private ChapterBuyViewModel chapterProvider;

    public ChapterDownloadTask(String bookId, String chapterId, String downloadUrl, String title, int chapterIndex, int position, String tag, boolean showProgress, ViewerActivity activity, int refreshType, ChapterBuyViewModel chapterProvider) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.sourceUrl = downloadUrl;
        this.title = title;
        this.chapterIndex = chapterIndex;
        this.position = position;
        this.tag = tag;
        this.showProgress = showProgress;
        this.activity = activity;
        this.refreshType = refreshType;
        this.chapterProvider = chapterProvider;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            activity.showLoadingIfNeeded();
        }
        ChapterList data = chapterProvider.getChapterCache().getValue();
        // Returning here skips the zip deletion and the preview fetch. The loading indicator stays
        // up until showRefreshResult dismisses it.
        if (data == null) return;
        ChapterItem chapterItem = data.findChapterByIndex(chapterIndex);
        if (chapterItem == null) return;

        // Index 0 is the zip path; for non-gif chapters it ends in .zip, so this deletes the old
        // zip file.
        String zipPath = buildZipPaths(bookId, chapterItem.chapterInfo.name, ".zip")[0];
        File fZipFile = new File(StoragePaths.toFullPath(zipPath));
        if (fZipFile.exists()) {
            fZipFile.delete();
        }
        // The callback runs on the main thread once the fetch ends. Its text is the preview text
        // file path, the unzipped chapter result, or an empty string on failure.
        PreviewFileHelper.fetchPurchaseAsync(bookId, chapterItem.chapterInfo.id, chapterProvider.getBookName(), chapterItem.chapterInfo.name, new PreviewFileHelper.PreviewCallback() {
            @Override
            public void onResult(String text) {
                if (refreshType == PreviewFileHelper.MODE_ONE) {
                } else {
                    ((TextViewerActivity) activity).onChapterChanged(text);
                }
            }
        });
    }


    /**
     * The base step returns an empty string, so the result is non-null and showRefreshResult goes
     * on to the toast check. A subclass that returns null skips that check.
     */
    protected String downloadInBackground(final Void[] voids) {
        return "";
    }

    @Override
    protected String doInBackground(Void[] voids) {
        return downloadInBackground(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        showRefreshResult(result);
    }

    protected void showRefreshResult(String result) {
        super.onPostExecute(result);
        if (activity != null) {
            activity.dismissLoading();
        }
        if (result == null) return;
        if (activity instanceof TextViewerActivity && refreshType == -1) {
            ToastUtils.showShortText("章节刷新成功");
        }
    }

    public static String getDownloadDir(String bookId) {
        String dir = "/download/" + bookId;
        return dir;
    }

    /**
     * Example: bookId "42", chapterName "c1" and suffix ".zip" give {"/download/42/c1.zip",
     * "/download/42/c1.txt"}. A name ending in ".gif", such as "p.gif", gives "/download/42/p.gif"
     * for both entries. replace swaps every ".zip" in the path, not only the suffix.
     */
    public static String[] buildZipPaths(String bookId, String chapterName, String suffix) {
        String zipFilePath;
        String txtFilePath;
        String bookDir = getDownloadDir(bookId);
        if (!chapterName.endsWith(".gif")) {
            String zipFileName = chapterName + suffix;
            zipFilePath = bookDir + "/" + zipFileName;
            txtFilePath = zipFilePath.replace(".zip", ".txt");
        } else {
            txtFilePath = bookDir + "/" + chapterName;
            zipFilePath = txtFilePath;
        }
        return new String[]{zipFilePath, txtFilePath};
    }


}

/*
 * Supplies data for the finished-reading page. It fetches a book's detail and a book list from the
 * server and reads a chapter's text in the background, publishing each result to LiveData with
 * postValue. loadBookDetail (action 40026) fills both the detail and the list, while
 * loadBookInfoList (action 400261) refreshes only the list. loadChapterList starts a
 * ChapterDownloadTask, which downloads the chapter zip when its text file is absent, reads the
 * text line by line, and returns the lines through ChapterLoadCallback into chapterNamesData.
 * reportBookClick only reports once a detail has been loaded.
 */
package com.tormelin.reader.viewmodel;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.readend.Response_40026;
import com.tormelin.beandata.readend.Response_400261;
import com.tormelin.beandata.readend.Response_40026_BookInfo;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ZipFileHelper;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.BaseDataRequest;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.download.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读完了页面相关数据处理类
 */

public class ReadEndViewModel extends ViewModel {

    /**
     * Holds the first element of the 40026 reply; reportBookClick reads its style.
     */
    private MutableLiveData<Response_40026>  bookDetailData;
    /**
     * Written by both loadBookDetail and loadBookInfoList, so whichever reply is posted last is
     * the value observers see.
     */
    private MutableLiveData<List<Response_40026_BookInfo>>  bookInfoListData;
    /**
     * Holds the lines read from the chapter text and is posted only when at least one line was
     * read.
     */
    private MutableLiveData<List<String>> chapterNamesData;

    public MutableLiveData<Response_40026>  getBookDetailData() {
        if (bookDetailData == null) {
            bookDetailData = new MutableLiveData<>();
        }
        return bookDetailData;
    }
    public MutableLiveData<List<Response_40026_BookInfo>>  getBookInfoListData() {
        if (bookInfoListData == null) {
            bookInfoListData = new MutableLiveData<>();
        }
        return bookInfoListData;
    }

    public MutableLiveData<List<String>> getChapterNamesData() {
        if (chapterNamesData == null) {
            chapterNamesData = new MutableLiveData<>();
        }
        return chapterNamesData;
    }

    public void loadBookDetail(String bookId) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", bookId);
        String url = builder.buildUrlWithAction(40026);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_40026>() {
            @Override
            public void onData(String url, BaseData<Response_40026> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    // Only the first element of ResponseObject is used. Its books list is posted
                    // alongside it as the book list.
                    Response_40026 get = data.ResponseObject.get(0);
                    getBookDetailData().postValue(get);
                    getBookInfoListData().postValue(get.books);
                } else {
                    getBookDetailData().postValue(null);
                    getBookInfoListData().postValue(null);
                }
            }

            // A transport error clears only the detail and leaves any book list posted earlier in
            // place.
            @Override
            public void onError(String url, int errorCode) {
                getBookDetailData().postValue(null);
            }
        }, new TypedDataParser(Response_40026.class));
    }

    public void loadChapterList(Response_40026_BookInfo bookInfo, String bookId) {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR, so separate chapter loads can run in parallel.
        // bookId travels as the task's single parameter.
        new ChapterDownloadTask(bookInfo, new ChapterLoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoaded(ArrayList<String> chapters) {
                try {
                    // onLoaded runs from onPostExecute on the main thread. A null or empty result
                    // posts nothing, so observers keep the previous lines.
                    if (chapters != null && chapters.size() > 0) {
                        getChapterNamesData().postValue(chapters);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{bookId});

    }

    /**
     * This is an inner, non-static class, so each running task holds a reference to its
     * ReadEndViewModel.
     */
    public class ChapterDownloadTask extends AsyncTask<Object, Object, ArrayList<String>> {

        private ChapterLoadCallback callback;

        private Response_40026_BookInfo bookInfo;

        public ChapterDownloadTask(Response_40026_BookInfo bookInfo, ChapterLoadCallback callback) {
            this.callback = callback;
            this.bookInfo = bookInfo;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null)
                callback.onStart();
        }

        @Override
        protected ArrayList<String> doInBackground(Object[] params) {
            // The cast holds because loadChapterList passes a String[] as the varargs array
            // itself, so the runtime array really is a String[].
            return downloadAndParse((String[]) params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Runs on the main thread after doInBackground returns. The result is null on every
            // failure path.
            notifyResult(result);
        }

        protected ArrayList<String> downloadAndParse(String... value) {
            if (bookInfo != null) {
                // A missing or empty parameter gives an empty bookId instead of an exception.
                String bookId = value != null && value.length > 0 ? value[0] : "";
                String chapterName = bookInfo.chapterName;
                // These paths are relative to the storage root. For example, bookName A and
                // chapterName B give /download/A/B.zip and /download/A/B.txt.
                String downloadPath = "/download/" + bookInfo.bookName;

                String fileName = chapterName + ".zip";
                String zipFile = downloadPath + '/' + fileName;
                // replace swaps every occurrence of .zip, including any inside the chapter name
                // itself.
                String textFile = zipFile.replace(".zip", ".txt");

                // Both paths must resolve inside the download folder. A book or chapter name whose
                // .. segments lead outside it ends the task with null before anything is
                // downloaded.
                if (!isInsideDownloadFolder(zipFile) || !isInsideDownloadFolder(textFile)) {
                    return null;
                }

                File file;

                // The download happens only when the text file is absent, so a .txt already on
                // disk is read without any network access.
                if (!StoragePaths.exists(textFile)) {
                    ResultMessage rm = DownloadHelper.getHttpGetDownloadUtils().download(bookInfo.firstChapterUrl, StoragePaths.getInstance().getRootPath() + zipFile, false);
                    // A result code of 0 marks a finished download, and the first zip entry is
                    // then extracted under the chapter name. If the extraction returns empty text,
                    // the downloaded zip is deleted.
                    if (rm != null && rm.getCode() == 0) {
                        String text = ZipFileHelper.unzipFirstEntry(zipFile, bookInfo.chapterName);
                        if (TextUtils.isEmpty(text)) {
                            file = new File(StoragePaths.getAbsolutePath(zipFile));
                            if (file.exists()) file.delete();
                        }
                    }
                }
                ArrayList<String> lines = new ArrayList<>();
                // The text is read only if the .txt exists at this point, whether it was there
                // before or was produced just now; otherwise the task yields null.
                if (StoragePaths.exists(textFile)) {
                    String filePath = StoragePaths.getAbsolutePath(textFile);
                    BookSource adapter = new ChapterItem(filePath, 0L, bookInfo.firstChapterUrl, bookId, 0, bookInfo.chapterName);
                    try {
                        adapter.nextLine();
                        adapter.seek(0, true);
                        // The loop ends when getRemaining is no longer below getSize, or when
                        // readLine returns null. reset is called on both the normal path and the
                        // exception path.
                        long size = adapter.getRemaining();
                        long totalCount = adapter.getSize();
                        while (size < totalCount) {
                            String line = adapter.readLine();
                            if (line == null) break;
                            lines.add(line);
                            size = adapter.getRemaining();
                        }
                        adapter.reset();
                        return lines;
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.reset();
                        return null;
                    }
                }
            }
            return null;
        }

        private boolean isInsideDownloadFolder(String relativePath) {
            try {
                String root = StoragePaths.getInstance().getRootPath();
                // Canonical paths resolve .. segments and links. Appending File.separator to the
                // base stops a sibling folder such as download2 from matching. An IOException
                // counts as outside.
                String base = new File(root + "/download").getCanonicalPath();
                String target = new File(root + relativePath).getCanonicalPath();
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * 通报下载，剖析信息的状况
         */
        protected void notifyResult(ArrayList<String> result) {
            if (callback != null)
                callback.onLoaded(result);
        }
    }

    /**
     * onStart is called before the background work. onLoaded is called after it, with the lines or
     * null.
     */
    public interface ChapterLoadCallback {
        void onStart();

        void onLoaded(ArrayList<String> chapters);
    }

    public void loadBookInfoList(String bookId) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", bookId);
        String url = builder.buildUrlWithAction(400261);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_400261>() {
            @Override
            public void onData(String url, BaseData<Response_400261> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    // Like loadBookDetail, this uses only the first element of ResponseObject.
                    Response_400261 response = data.ResponseObject.get(0);
                    getBookInfoListData().postValue(response.books);
                } else {
                    // On failure the book list this method loads is cleared; the detail is kept.
                    getBookInfoListData().postValue(null);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                // A transport error also clears the list, unlike loadBookDetail, which clears only
                // the detail on error.
                getBookInfoListData().postValue(null);
            }
        }, new BaseDataRequest<Response_400261>() {
        });
    }

    /**
     * 猜你喜欢点击上报
     */
    public void reportBookClick(Response_40026_BookInfo bookInfo) {
        // Nothing is reported until loadBookDetail has published a detail, because the report
        // carries that detail's style; a null detail skips the report silently.
        Response_40026 bookDetailData = getBookDetailData().getValue();
        if (null != bookDetailData) {
            ReportUtils.report("click", String.valueOf(bookInfo.bookId), "90020000", String.valueOf(bookDetailData.style));
        }
    }
}

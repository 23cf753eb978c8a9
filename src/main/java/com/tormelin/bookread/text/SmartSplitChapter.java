/*
 * Runs as an Android bound service that splits a book text file into chapters on a background
 * thread and reports progress to one registered client. onBind reads the source path, chapter
 * name, code and request number from the intent extras and resolves the text path to parse. The
 * client registers a callback and then drives runs through the binder's start, pause and stop
 * methods. A run creates a ChapterParser and publishes it in the static splitter field, so the
 * binder and release can cancel it. An increasing run counter keeps a superseded run from
 * reporting anything.
 */
package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.chapter.ChapterParser;
import com.tormelin.bookread.html.LineBufferedFile;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartSplitChapter extends Service {

    /**
     * Holds the first character of each entry in R.array.chapter_ch, filled in onBind, so that
     * array must have at most five entries.
     */
    private char[] chapterChars = new char[5];
    private LineBufferedFile chapterFile = null;
    /**
     * This flag is static and shared with release, and it is reset to false at the start of every
     * run.
     */
    private static volatile boolean cancelled;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;
    private String filePath;
    private String chapterName;
    private String splitPath;
    private int code;
    private boolean exitRequested = false;
    private SmartSplitChapterClient callback;

    private int request = 0;
    private int progress = 0;
    /**
     * Non-null only while a run is creating or parsing. isSplitting reports this, and the static
     * methods cancel through it.
     */
    private static volatile ChapterParser splitter;
    /**
     * Each call to startIdentify takes the next number. A run whose number is no longer current
     * treats itself as superseded.
     */
    private final AtomicInteger identifyRun = new AtomicInteger();

    /**
     * Created with no explicit looper, so these handlers deliver on the thread that builds the
     * service, normally the main thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The parser sends the progress value in msg.what, so updates reach the callback on
            // the handler's thread.
            int p = msg.what;
            reportProgress(p);
        }
    };

    SmartSplitChapterService.SmartSplitChapterServiceStub binder = new SmartSplitChapterService.SmartSplitChapterServiceStub() {
        @Override
        public void register(SmartSplitChapterClient clb) throws RemoteException {
            callback = clb;
            // A client that registers mid-run is attached to the running parser and immediately
            // receives the last known progress.
            if (splitter != null) {
                splitter.setProgressHandler(progressHandler);
                reportProgress(progress);
            }
        }


        @Override
        public void start() throws RemoteException { // 取消拆分
            // Only cancels the current parser and starts nothing new.
            cancelled = true;
            if (splitter != null) {
                splitter.setCancelled(cancelled);
                splitter.setProgressHandler(null);
                splitter = null;
            }

        }

        @Override
        public void pause() throws RemoteException { // 取消当前拆分后重新开始识别

            // Cancels any running parser, resets progress to 0 and starts a fresh run. The new run
            // clears the cancelled flag again.
            if (splitter != null) {
                cancelled = true;
                splitter.setCancelled(cancelled);
                splitter.setProgressHandler(null);
                splitter = null;
            }

            progress = 0;
            startIdentify();
            Logger.debug("$$ .... SmartSplitChapter startIdentify ....");

        }

        @Override
        public void stop() throws RemoteException { // 停止拆分并退出服务

            // exitRequested is never reset, so once stop is called no later run reports progress
            // or a result.
            exitRequested = true;
            if (splitter != null) {
                splitter.setPaused(exitRequested);
                splitter = null;
            }
            stopSelf();
            Logger.debug("$$ .... SmartSplitChapter exitSplitChapter ....");
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        // Reattaches progress delivery when a client binds while a parser from an earlier binding
        // is still running.
        if (splitter != null)
            splitter.setProgressHandler(progressHandler);

        for (int index = 0; index < this.getResources()
                .getStringArray(R.array.chapter_ch).length; index++) {

            chapterChars[index] = this.getResources()
                    .getStringArray(R.array.chapter_ch)[index].charAt(0);

        }

        // Requires the intent to carry extras. absolutePath and chapterName must be set before
        // resolvePath runs.
        filePath = intent.getExtras().getString("absolutePath");
        chapterName = intent.getExtras().getString("chapterName");
        resolvePath(filePath, chapterName);
        code = intent.getExtras().getInt("code");
        request = intent.getExtras().getInt("request");
        Logger.debug("$$  **** SmartSplitChapter onBind ****");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With no client bound, progress messages are detached from the parser and the callback is
        // dropped.
        if (splitter != null)
            splitter.setProgressHandler(null);
        callback = null;
        Logger.debug("$$  ---- SmartSplitChapter onUnbind ----");
        return super.onUnbind(intent);
    }

    /**
     * 取消切割，正在切割的章节停止
     */
    public static void release() {
        // Static so that code without a reference to the service can cancel the shared parser.
        if (splitter != null) {
            cancelled = true;
            splitter.setCancelled(cancelled);
            splitter.setProgressHandler(null);
            splitter = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("$$  **** SmartSplitChapter onCreate ****");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("$$  ---- SmartSplitChapter onDestroy ----");
        release();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.info("$$  **** SmartSplitChapter onstart ****");
    }

    private void resolvePath(String fPath, String fName) {

        // A .txt file is parsed in place, while .zip and .rar sources map to a file named by fName
        // under the storage temp directory. Any other extension leaves splitPath unchanged, so a
        // run exits early if it was never set.
        if (fPath.toLowerCase().endsWith(".txt")) {
            splitPath = fPath;
        } else if (fPath.toLowerCase().endsWith(".zip")) {
            splitPath = StoragePaths.getAbsolutePath("/temp/" + fName);
        } else if (fPath.toLowerCase().endsWith(".rar")) {
            splitPath = StoragePaths.getAbsolutePath("/temp/" + fName);
        }
    }


    /**
     * 通知拆分进度，最大为100
     */
    private void reportProgress(final int progress) {
        int p = progress;

        // Only the upper bound is enforced, so 130 becomes 100 while negative values pass through
        // unchanged.
        if (p > 100) {
            p = 100;
        }
        this.progress = p;
        try {
            // Failures thrown by the client callback are logged and swallowed, so a run is not
            // aborted by the client.
            if (callback != null)
                callback.onChapterSplit(this.progress);
        } catch (Exception ex) {
            Logger.debug(ex);
        }
    }

    private void reportRequest() {
        try {
            // Called only after a successful run, passing the client the request number read in
            // onBind.
            if (callback != null)
                callback.onChapterError(request);
        } catch (Exception ex) {
            Logger.debug(ex);
        }
    }

    private void startIdentify() {
        // Taken on the calling thread before the worker starts, so a newer pause always makes this
        // run stale.
        final int run = identifyRun.incrementAndGet();

        new Thread() {
            @Override
            public void run() {
                try {

                    int chapterCount = -1;
                    SmartSplitChapter.cancelled = false;

                    if (!TextUtils.isEmpty(filePath) && !StringUtil.isEmpty(splitPath) && !new File(splitPath).exists()) {
                        if (filePath.toLowerCase().endsWith(".zip")) {
                        }
                    }

                    if (StringUtil.isEmpty(splitPath)) {
                        return;
                    }

                    // A new LineBufferedFile is opened for every run and replaces chapterFile.
                    chapterFile = new LineBufferedFile(splitPath, "r");

                    int splitStartBackupTime = getSplitCount();

                    final ChapterParser parser = new ChapterParser(chapterFile, code);
                    splitter = parser;
                    parser.setProgressHandler(progressHandler);

                    // getEntries does the parsing. Cancellation, pausing and progress are
                    // signalled to the parser while this call is in progress.
                    ArrayList<ChapterParser.ChapterEntry> list = parser.getEntries();
                    boolean userCancelled = cancelled || exitRequested || run != identifyRun.get();
                    // A null entry list is handled the same way as a cancelled run.
                    if (userCancelled || list == null) {
                        userCancelled = true;
                    }

                    if (!userCancelled) {
                        if (list != null) {
                            chapterCount = list.size();
                        }
                    }

                    // The field is cleared only if it still holds this run's parser, because a
                    // newer run may already have replaced it.
                    if (splitter == parser) {
                        splitter = null;
                    }
                    // Reports 98 before the final state update, and 100 only after the run
                    // completes without exception.
                    if (!cancelled && !exitRequested && run == identifyRun.get()) {
                        reportProgress(98);
                    }
                    updateChapterSplitState(userCancelled, splitStartBackupTime);
                } catch (Exception e) {
                    Logger.error(e);
                    return;
                } catch (OutOfMemoryError e) {
                    System.gc();
                    return;
                }
                // A cancelled run posts a message to uiHandler, while an exiting or superseded run
                // reports nothing.
                if (cancelled) {
                    notifyCancelled();
                } else if (exitRequested || run != identifyRun.get()) {

                } else {
                    reportProgress(100);
                    reportRequest();
                }
            }
        }.start();
    }

    private void updateChapterSplitState(boolean userCancelled,
                                         int splitStartDueTime) {
        Logger.debug("$$  .... upDateChapterSplitState ....");
    }

    private void notifyCancelled() {
        uiHandler.sendEmptyMessage(0);

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.info("$$ .... SmartSplitChapter onRebind ....");
    }

    /**
     * True only while a run's parser is published in splitter. A cancel or stop clears the field
     * even if that parser's thread is still finishing.
     */
    public static boolean isSplitting() {
        return splitter != null;
    }

    private int getSplitCount() {
        return 0;
    }

}

/*
 * Runs a queue of downloads for bound clients on top of the DownloadEngine singleton. Clients
 * bind, get downloadStub, register a DownloadClient for view callbacks, and add, pause, restart or
 * delete tasks by id. dataArray keeps each task, and the static dataMap links engine session ids
 * back to tasks so the listeners installed on the shared handler in onCreate can find them.
 * Starting a task cancels the first one in DOWNLOAD state, and onProcessCancel reads cancelType to
 * know whether a cancel meant pause, wait or delete. Completion, most errors, active pauses and
 * deletes hand the free slot to the first WAIT task through startWaitingTask.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.download.engine.core.DownloadEngine;
import com.download.engine.core.DownloadHandler;
import com.tormelin.call.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManagerService extends Service {
    //下载状态
    public final static int DOWNLOAD_STATE_UNDOWNLOAD = -1;
    /**
     * Within this class a task moves from WAIT to WAITFORSTART when a session is requested, then
     * to DOWNLOAD when onBuildConnect reports state 0, and on to END, PAUSE or ERROR. UNDOWNLOAD
     * is never assigned here.
     */
    public final static int DOWNLOAD_STATE_DOWNLOAD = 0;
    public final static int DOWNLOAD_STATE_PAUSE = 1;
    public final static int DOWNLOAD_STATE_END = 2;
    public final static int DOWNLOAD_STATE_WAIT = 3;
    public final static int DOWNLOAD_STATE_WAITFORSTART = 4;
    public final static int DOWNLOAD_STATE_ERROR = 5;

    //内部标签
    public static final String DOWNLOADDATA_LABEL = "download_data";
    public static final String CODE_DOWNLOAD_DATA = "code_download_data";

    /**
     * Remote callback for item views, set by setClient and dropped in onUnbind. Each use checks it
     * for null, and many calls swallow its exceptions so a failing client call does not skip the
     * state updates around it.
     */
    private DownloadClient client;
    /**
     * Every task the service knows, in the order added. findDataByStatus returns the first match,
     * so this order decides which waiting task starts next. The list is created in onCreate and
     * set to null in onDestroy when it is not empty.
     */
    private ArrayList<DownloadData> dataArray;
    /**
     * One handler is passed to every download and cancel call, so all engine events for all
     * sessions arrive at the listeners set on it in onCreate.
     */
    private DownloadHandler handler;

    /**
     * Session of the last error seen by onDownloadError, starting at -1. When one session reports
     * several errors in a row, only the first calls isShowToast.
     */
    private int mLastToastSessionId = -1;

    /**
     * Maps engine session ids to tasks. It is static, so every instance shares it, and onDestroy
     * clears it. A task is put here under each new session id it receives, and removed when its
     * session is paused or its cancel callback runs.
     */
    private static SparseArray<DownloadData> dataMap = new SparseArray<DownloadData>();

    /**
     * Reasons for a cancel, stored in cancelType just before DownloadEngine.cancel so
     * onProcessCancel knows how to treat the cancelled task.
     */
    private static final int CANCEL_FOR_DELETE = 1;
    private static final int CANCEL_FOR_WAIT = 2;
    private static final int CANCEL_FOR_PAUSE = 3;
    private static final int CANCEL_FOR_DESTROY = 4;
    private static final int CANCEL_STATE_NOCANCEL = -1;

    /**
     * Holds one reason for all sessions at once. onProcessCancel acts on whatever was stored last
     * and then resets it. A cancel that arrives with CANCEL_STATE_NOCANCEL matches no case and
     * only drops the map entry.
     */
    private int cancelType = CANCEL_STATE_NOCANCEL;


    public DownloadManagerService() {
        super();
        handler = new DownloadHandler();
    }


    public void onCreate() {
        // These settings are made on the single DownloadEngine instance, so they hold for every
        // session it runs.
        DownloadEngine.getInstance().setUpdateInterval(1000);
        DownloadEngine.getInstance().setStartDelay(0L);
        DownloadEngine.getInstance().setEnabled(true);
        if (dataArray == null) {
            dataArray = new ArrayList<DownloadData>();
        }

        for (int i = 0; i < dataArray.size(); i++) {
            if (TextUtils.isEmpty(dataArray.get(i).getPath())) {
                String path = dataArray.get(i).prepareFilePath();
                dataArray.get(i).setPath(path);
            }
        }

        // The receiver stays registered until onDestroy calls unregisterNetworkReceiver.
        registerNetworkReceiver();
        //连接是否成功
        handler.setOnBuildConnectListener(new DownloadHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int sessionid, int state) {
                // Events for sessions no longer in dataMap, such as ones already paused or
                // cancelled, are ignored. State 0 marks a built connection, and any other value
                // puts the task in PAUSE.
                DownloadData data = dataMap.get(sessionid);
                if (data == null) {
                    return;
                }

                if (state == 0) {
                    data.setDownloadState(DOWNLOAD_STATE_DOWNLOAD);
                    if (client != null) {
                        try {
                            client.startItemView(data.getType(), data.getId());
                        } catch (Exception e) {
                        }
                    }
                } else {
                    data.setDownloadState(DOWNLOAD_STATE_PAUSE);
                }
            }
        });
        handler.setOnHttpStatusListener(new DownloadHandler.OnHttpStatusListener() {
            @Override
            public void onHTTPStatus(int sessionid, int statusCode,
                                     String contentEncoding) {
                // Integer division keeps the status class: 404 gives 4 and 503 gives 5. Every 4xx
                // or 5xx response therefore reports error type 5, while 2xx and 3xx do nothing
                // here.
                int codeType = statusCode / 100;
                if (codeType == 4 || codeType == 5) {
                    DownloadData data = dataMap.get(sessionid);
                    onDownloadError(data, 5, sessionid);
                }
            }

            public void onHTTPStatus(int sessionid, int statusCode) {
                int codeType = statusCode / 100;
                if (codeType == 4 || codeType == 5) {
                    DownloadData data = dataMap.get(sessionid);
                    onDownloadError(data, 5, sessionid);
                }
            }
        });

        handler.setOnRedirectListener(new DownloadHandler.OnRedirectListener() {
            @Override
            public void onReDirectListener(int sessionId, String url) {
                // Only records the redirect target on the task. A redirect for a session with no
                // task is dropped.
                DownloadData data = dataMap.get(sessionId);

                if (data != null) {
                    data.setRedirectionUrl(url);
                }
            }
        });

        //下载是否完成
        handler.setOnCompleteListener(new DownloadHandler.OnCompleteListener() {

            @Override
            public void onProcessComplete(final int sessionid, int taskId) {
                // taskId 0 means success and leads to the rename below. Any other value goes to
                // onDownloadError as the error type.
                final DownloadData taskData = dataMap.get(sessionid);
                if (taskData != null) {
                    if (taskId == 0) {
                        // The file work runs on AsyncTask.THREAD_POOL_EXECUTOR, and onPostExecute
                        // does the bookkeeping afterwards on the main thread. The task is
                        // therefore marked END only after its file has its final name.
                        new AsyncTask<String, Integer, Integer>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Integer doInBackground(String... params) {
                                String finalPath;
                                if (taskData != null) {
                                    String oldFilePath = taskData.getPath();

                                    if (!TextUtils.isEmpty(taskData.getPath())) {
                                        ;
                                    }

                                    // With isKeepOriginPath set, the path stays as it is.
                                    // Otherwise the local name may gain the URL's extension or be
                                    // replaced.
                                    if (!taskData.isKeepOriginPath()) {
                                        int dotIndex = oldFilePath.lastIndexOf(".");
                                        int sep = oldFilePath.lastIndexOf(File.separator);
                                        String suffix = "";
                                        try {
                                            String originUrl = taskData.getDownloadUrl();
                                            int queryIndex = taskData.getDownloadUrl().indexOf("?");
                                            if (queryIndex > -1) {
                                                originUrl = originUrl.substring(0, queryIndex);
                                            }
                                            int suffixIndex = originUrl.lastIndexOf(".");
                                            if (suffixIndex > -1) {
                                                suffix = originUrl.substring(suffixIndex);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The local path counts as having an extension only when
                                        // its last dot follows the last separator. With suffix
                                        // ".apk", "/dl/game.bin" becomes "/dl/game.bin.apk", while
                                        // "/dl/GAME.APK" is kept because the check ignores case.
                                        if (dotIndex > 0 && sep <= dotIndex) {
                                            if (!TextUtils.isEmpty(suffix)) {
                                                // 本地路径缺少下载地址的扩展名时补上
                                                if (!oldFilePath.toLowerCase().endsWith(suffix.toLowerCase())) {
                                                    finalPath = oldFilePath + suffix;
                                                } else {
                                                    finalPath = oldFilePath;
                                                }
                                            } else {
                                                finalPath = oldFilePath;
                                            }
                                        } else {
                                            // Paths with no dot in the file name, such as
                                            // "/dl/game" or "/a.b/game", take their name from
                                            // DownloadHelper.getRedirectFilePath with the engine's
                                            // task info for this session.
                                            finalPath = DownloadHelper.getRedirectFilePath(taskData,
                                                    DownloadEngine.getInstance().getTaskInfo(sessionid));
                                        }
                                    } else {
                                        finalPath = oldFilePath;
                                    }

                                    try {
                                        if (!TextUtils.isEmpty(oldFilePath) && !TextUtils.isEmpty(finalPath)) {
                                            File oldFile = new File(oldFilePath);
                                            File finalFile = new File(finalPath);

                                            // The rename only happens when the old file exists and
                                            // the target does not. The path set below is finalPath
                                            // either way.
                                            if (oldFile.exists() && !finalFile.exists()) {
                                                oldFile.renameTo(finalFile);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    taskData.setPath(finalPath);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                DownloadEngine.getInstance().releaseSession(sessionid);
                                if (taskData != null) {
                                    taskData.setDownloadState(DOWNLOAD_STATE_END);
                                }

                                if (dataArray != null) {
                                    // The finished task leaves dataArray, so it can no longer be
                                    // found by id or status.
                                    if (dataArray.contains(taskData)) {
                                        dataArray.remove(taskData);
                                    }
                                }
                                if (client != null && taskData != null) {
                                    try {
                                        client.deleteItemView(taskData.getType(),
                                                taskData.getId());
                                    } catch (Exception e) {
                                    }
                                }

                                // taskData is non-null here, because this AsyncTask is only
                                // created after the null check above.
                                taskData.downloadFinish();

                                try {
                                    if (client != null) {
                                        client.completeTask(taskData.getType(), taskData.getId());
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        onDownloadError(taskData, taskId, sessionid);
                    }
                }

                // The session is released on success and on error alike. On success this waits
                // for the background rename, which still reads the session.
                if (taskData == null || taskId != 0) {
                    DownloadEngine.getInstance().releaseSession(sessionid);
                }
            }

        });

        //下载进度回调
        handler.setOnUpdateListener(new DownloadHandler.OnUpdateListener() {
            @Override
            public void onProcessUpdate(int sessionid, int speed) {
                if (client != null) {
                    DownloadData data = dataMap.get(sessionid);
                    if (data == null) {
                        return;
                    }

                    try {
                        // Values above 1000 reach the client as 1000. For example, 1250 becomes
                        // 1000 and 640 passes through unchanged.
                        if (speed > 1000)
                            speed = 1000;

                        client.setProcessView(data.getType(), data.getId(), speed);
                    } catch (Exception e) {
                    }

                }
            }

        });

        //下载过程异常
        handler.setOnErrorListener(new DownloadHandler.OnErrorListener() {

            @Override
            public void onProcessError(int sessionid, int errType, Exception e) {
                DownloadData data = dataMap.get(sessionid);
                // The engine's own error type goes to onDownloadError, which ignores sessions with
                // no task.
                onDownloadError(data, errType, sessionid);
            }

        });

        //取消下载回调
        handler.setOnCancelListener(new DownloadHandler.OnCancelListener() {

            @Override
            public void onProcessCancel(int sessionId) {
                DownloadData data = dataMap.get(sessionId);
                if (data == null) {
                    return;
                }


                // Exceptions from the client or engine are swallowed here, so the map entry is
                // still removed and cancelType is still reset below.
                try {
                    switch (cancelType) {
                        // A pause frees the slot, so after the task is marked PAUSE the first WAIT
                        // task is started.
                        case CANCEL_FOR_PAUSE:
                            data.setDownloadState(DOWNLOAD_STATE_PAUSE);
                            if (client != null) {
                                client.pauseItemView(data.getType(),
                                        data.getId());
                            }
                            startWaitingTask(Call.baseContext, client, dataArray, handler);
                            break;

                        // The displaced item goes back to WAIT. The first item already in
                        // WAITFORSTART then gets a session, if it has none yet, without its state changing.
                        case CANCEL_FOR_WAIT: {
                            data.setDownloadState(DOWNLOAD_STATE_WAIT);
                            if (client != null) {
                                client.waitItemView(data.getType(),
                                        data.getId());
                            }

                            DownloadData waitingDownloadData = findDataByStatus(DOWNLOAD_STATE_WAITFORSTART, dataArray);
                            if (waitingDownloadData != null && dataMap.get(waitingDownloadData.getDownloadSessionId()) != waitingDownloadData) {
                                DownloadEngine.getInstance().setStartDelay(0L);
                                String url = waitingDownloadData.getDownloadUrl();
                                HashMap<String, String> httpHeaderMap = new HashMap<String, String>();
                                int id = netGetFile(url, waitingDownloadData.getPath() + ".temp", false, httpHeaderMap, handler, Call.baseContext);
                                waitingDownloadData.setDownloadSessionId(id);
                                dataMap.put(waitingDownloadData.getDownloadSessionId(), waitingDownloadData);
                            }
                        }
                        break;

                        case CANCEL_FOR_DELETE:
                            // Delete also frees the slot. The next WAIT task starts first, and
                            // then the task, its .temp file and its view are removed.
                            startWaitingTask(Call.baseContext, client, dataArray, handler);
                            dataArray.remove(data);
                            new File(data.getPath() + ".temp").delete();
                            if (client != null) {
                                client.deleteItemView(data.getType(),
                                        data.getId());
                            }
                            break;
                    }
                } catch (Exception e) {

                }
                // The entry goes for every reason, so later events from this session are ignored
                // by the listeners above.
                dataMap.remove(sessionId);
                cancelType = CANCEL_STATE_NOCANCEL;
            }
        });


        //下载速度回调
        handler.setOnSpeedListener(new DownloadHandler.OnSpeedListener() {
            @Override
            public void onSpeedListener(int sessionId, long downloadedSize, long fileSize) {
                DownloadData data = dataMap.get(sessionId);
                if (data == null) {
                    return;
                }
                // Sizes are kept on the task as decimal strings, so 2048 becomes "2048", and they
                // are passed to the client as longs.
                data.setCurrentSize(Long.toString(downloadedSize));
                data.setSize(Long.toString(fileSize));
                if (client != null) {
                    try {
                        client.setDownloadSize(data.getType(),
                                data.getId(), downloadedSize,
                                fileSize);
                    } catch (Exception e) {

                    }
                }
            }
        });


        // Tasks already listed when the service starts are marked paused rather than resumed.
        for (DownloadData data : dataArray) {
            if (data != null) {
                if (data.getDownloadState() != DOWNLOAD_STATE_PAUSE) {
                    data.setDownloadState(DOWNLOAD_STATE_PAUSE);
                }
            }
        }
    }

    private void onDownloadError(DownloadData data, int errType,
                                 int sessionid) {
        // Errors for sessions with no task are ignored. Otherwise the task becomes ERROR and the
        // client is told before the toast and queue handling.
        if (data == null) {
            return;
        }
        data.setDownloadState(DOWNLOAD_STATE_ERROR);
        if (client != null) {
            try {
                client.onItemError(data.getType(), data.getId());
            } catch (Exception e) {
            }
        }
        // Error type -7 only records the session; it neither calls isShowToast nor starts another
        // task. Any other type calls isShowToast once per run of errors from one session, so two
        // errors from session 12 call it once and a later error from 13 calls it again. It then
        // hands the slot to the next WAIT task.
        if (errType == -7) {
            if (mLastToastSessionId != sessionid) {
                mLastToastSessionId = sessionid;
            }
        } else {
            if (mLastToastSessionId != sessionid) {
                mLastToastSessionId = sessionid;
                data.isShowToast();
            }
            startWaitingTask(Call.baseContext, client, dataArray, handler);
        }

    }


    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private void startWaitingTask(Context context, DownloadClient client, ArrayList<DownloadData> dataArray, DownloadHandler handler) {
        // Takes the first WAIT task in list order and asks the engine for a session writing to its
        // path plus ".temp". It then marks the task WAITFORSTART and registers it in dataMap. With
        // no WAIT task nothing happens, and which task is downloading is not checked.
        DownloadData waitingDownloadData = findDataByStatus(DOWNLOAD_STATE_WAIT, dataArray);
        if (waitingDownloadData != null) {
            DownloadEngine.getInstance().setStartDelay(0L);
            String url = waitingDownloadData.getDownloadUrl();
            HashMap<String, String> httpHeaderMap = new HashMap<String, String>();
            int id = netGetFile(url, waitingDownloadData.getPath() + ".temp", false, httpHeaderMap, handler, context);
            waitingDownloadData.setDownloadState(DOWNLOAD_STATE_WAITFORSTART);
            waitingDownloadData.setDownloadSessionId(id);
            dataMap.put(waitingDownloadData.getDownloadSessionId(), waitingDownloadData);
        }
    }

    private void startTask(Context context, DownloadClient client, ArrayList<DownloadData> dataArray, DownloadHandler handler, DownloadData data, boolean checkShakeFlag) {
        // An unknown id in the callers reaches here as null and is ignored.
        if (data == null) {
            return;
        }
        // With checkShakeFlag set, a type 13, mode 1 task is parked in WAIT while another such
        // task counts as running. For a new task the scan cannot see the task itself, because
        // addTask appends it only after this call returns.
        if (checkShakeFlag && isShakeBatchDownloadExit() && data.getType() == 13 && data.getMode() == 1) {
            data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_WAIT);
            return;
        }
        // Only the first DOWNLOAD task is cancelled. CANCEL_FOR_WAIT makes onProcessCancel put it
        // back in WAIT, after which this task holds the slot.
        DownloadData downloading = findDataByStatus(DownloadManagerService.DOWNLOAD_STATE_DOWNLOAD, dataArray);
        if (downloading != null) {
            cancelType = CANCEL_FOR_WAIT;
            DownloadEngine.getInstance().cancel(downloading.getDownloadSessionId(), handler);
        }
        data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_WAITFORSTART);
        // The engine writes to the path plus ".temp", so the path must be set before the session
        // is requested.
        if (TextUtils.isEmpty(data.getPath())) {
            String path = data.prepareFilePath();
            data.setPath(path);
        }
        DownloadEngine.getInstance().setStartDelay(0L);

        HashMap<String, String> httpHeaderMap = new HashMap<String, String>();
        int id = netGetFile(data.getDownloadUrl(), data.getPath() + ".temp", false, httpHeaderMap, handler, context);
        // The new session id is stored on the task and used as its dataMap key, which every
        // listener relies on to find it.
        data.setDownloadSessionId(id);
        dataMap.put(data.getDownloadSessionId(), data);
    }


    /**
     * @return 下载会话id
     */
    private int netGetFile(String url, String filePath, boolean isRes,
                           HashMap<String, String> httpHeaderMap, DownloadHandler callback, Context context) {
        // Every session in this class starts through here with isRes false and an empty header
        // map.
        return DownloadEngine.getInstance().download(url, filePath, isRes, httpHeaderMap,
                callback, context);
    }

    public IBinder onBind(Intent arg0) {
        // Binding hands out downloadStub, which is the only interface clients get.
        return downloadStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called. Dropping client stops view callbacks
        // until a client calls setClient again.
        if (client != null) {
            client = null;
        }
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    DownloadService.Stub downloadStub = new DownloadService.Stub() {


        public void setClient(DownloadClient cl) throws RemoteException {
            client = cl;
        }

        public void pauseTask(int type, String id) throws RemoteException {
            // Looks the task up by id alone and cancels its session with CANCEL_FOR_PAUSE. It then
            // marks the task PAUSE, tells the client and removes the dataMap entry without waiting
            // for the cancel callback.
            DownloadData downloadData = findDataById(id, dataArray);
            if (downloadData == null) {
                return;
            }
            int downState = downloadData.getDownloadState();
            cancelType = CANCEL_FOR_PAUSE;
            DownloadEngine.getInstance().cancel(downloadData.getDownloadSessionId(),
                    handler);
            downloadData.setDownloadState(DOWNLOAD_STATE_PAUSE);
            if (client != null) {
                client.pauseItemView(downloadData.getType(),
                        downloadData.getId());
            }
            dataMap.remove(downloadData.getDownloadSessionId());
            // Only pausing a DOWNLOAD or WAITFORSTART task frees a slot. Pausing a WAIT or already
            // paused task starts nothing else.
            if (downState == DOWNLOAD_STATE_DOWNLOAD || downState == DOWNLOAD_STATE_WAITFORSTART) {
                startWaitingTask(Call.baseContext, null, dataArray, handler);
            }
        }

        public void reStartTask(int type, String id, String path, String url) throws RemoteException {
            // Both restart paths resume by id through startTask without the shake check. An
            // unknown id gives null, which startTask ignores.
            DownloadData downloadData = findDataById(id, dataArray);
            startTask(Call.baseContext, client, dataArray, handler, downloadData, false);
        }

        public void notifyWaitTask(int type, String id) throws RemoteException {
            DownloadData downloadData = findDataById(id, dataArray);
            startTask(Call.baseContext, client, dataArray, handler, downloadData, false);
        }

        public void removeTask(int type, String id) throws RemoteException {
            DownloadData downloadData = findDataById(id, dataArray);
            if (downloadData == null) {
                return;
            }

            int downState = downloadData.getDownloadState();
            // Only a DOWNLOAD task is removed through the cancel callback, which also starts the
            // next WAIT task. Any other task is removed at once with its .temp file and view, and
            // nothing else is started.
            if (downState == DOWNLOAD_STATE_DOWNLOAD) {
                cancelType = CANCEL_FOR_DELETE;
                DownloadEngine.getInstance().cancel(downloadData.getDownloadSessionId(),
                        handler);
            } else {
                dataArray.remove(downloadData);
                new File(downloadData.getPath() + ".temp").delete();
                if (client != null) {
                    client.deleteItemView(downloadData.getType(),
                            downloadData.getId());
                }
            }
        }

        public void deleteTask(int type, String id) throws RemoteException {
            DownloadData downloadData = findDataById(id, dataArray);
            if (downloadData == null) {
                return;
            }
            // Unlike removeTask, this cancels the task's session whatever its state and removes
            // the task at once. If the engine then reports the cancel for a session still in
            // dataMap, the CANCEL_FOR_DELETE branch starts the next WAIT task and repeats the
            // removal.
            cancelType = CANCEL_FOR_DELETE;
            DownloadEngine.getInstance().cancel(downloadData.getDownloadSessionId(),
                    handler);
            dataArray.remove(downloadData);
            new File(downloadData.getPath() + ".temp").delete();
            if (client != null) {
                client.deleteItemView(downloadData.getType(),
                        downloadData.getId());
            }
        }

        public void addTask(IDownloadData iData) throws RemoteException {
            synchronized (dataArray) {
                if (iData != null) {
                    // The cast needs the caller to pass a DownloadData; any other IDownloadData
                    // implementation throws ClassCastException.
                    DownloadData newData = (DownloadData) iData;
                    DownloadData downloadData = findDataById(newData.getId(), dataArray);
                    // For an id already listed, the new object is started and registered in
                    // dataMap but not added. dataArray therefore keeps the earlier object for that
                    // id.
                    if (downloadData != null) {
                        startTask(Call.baseContext, client, dataArray, handler, newData, true);
                        return;
                    }
                    if (TextUtils.isEmpty(newData.getPath())) {
                        String path = newData.prepareFilePath();
                        newData.setPath(path);
                    }
                    int downState = newData.getDownloadState();
                    startTask(Call.baseContext, client, dataArray, handler, newData, true);
                    // The task joins dataArray after startTask, and the dataArray lock is held for
                    // both steps.
                    dataArray.add(newData);
                }
            }
        }

        public boolean isDirUsed(String dir) throws RemoteException {
            if (dataArray != null) {
                for (int i = 0; i < dataArray.size(); i++) {
                    // Returns true when a task that is downloading, starting, paused or waiting
                    // has a getTypeName() equal to dir. Finished and failed tasks do not count,
                    // and a null list returns false.
                    if (dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_DOWNLOAD
                            || dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_WAITFORSTART
                            || dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_PAUSE
                            || dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_WAIT) {
                        if (dataArray.get(i).getTypeName().equals(dir)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    };

    public void onLowMemory() {
        super.onLowMemory();
    }

    private DownloadData findDataById(String id, ArrayList<DownloadData> dataArray) {
        if (dataArray != null) {
            for (DownloadData data : dataArray) {
                // Returns the first task whose id equals the given one, or null when the list is
                // null or has no match.
                if (data != null && data.getId().equals(id)) {
                    return data;
                }
            }
        }
        return null;
    }


    public void onDestroy() {
        unregisterNetworkReceiver();

        // Running and starting tasks are cancelled with CANCEL_FOR_PAUSE and marked PAUSE. Waiting
        // tasks are marked PAUSE and the client is told. Each branch tests downState as read
        // before any change.
        for (DownloadData data : dataArray) {
            if (data != null) {
                int downState = data.getDownloadState();
                if (downState == DownloadManagerService.DOWNLOAD_STATE_DOWNLOAD || downState == DownloadManagerService.DOWNLOAD_STATE_WAITFORSTART) {
                    cancelType = CANCEL_FOR_PAUSE;
                    DownloadEngine.getInstance().cancel(data.getDownloadSessionId(), handler);
                    data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_PAUSE);
                }
                if (downState == DownloadManagerService.DOWNLOAD_STATE_WAIT) {
                    data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_PAUSE);
                    if (client != null) {
                        try {
                            client.pauseItemView(data.getType(), data.getId());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // After shutdown the list is emptied and the static map cleared. An empty list stays an
        // empty object rather than becoming null.
        DownloadEngine.getInstance().shutdown();
        if (dataArray != null && dataArray.size() > 0) {
            dataArray.clear();
            dataArray = null;
        }
        dataMap.clear();
        super.onDestroy();
    }

//    Verify whether shake batch download exists
    private boolean isShakeBatchDownloadExit() {

        // A type 13, mode 1 task counts as running in any state but PAUSE, END and ERROR. WAIT,
        // WAITFORSTART, DOWNLOAD and UNDOWNLOAD therefore all return true.
        if (dataArray != null) {
            for (DownloadData data : dataArray) {
                if (data != null) {
                    if (data.getType() == 13
                            && data.getMode() == 1) {
                        int state = data.getDownloadState();
                        if (state != DownloadManagerService.DOWNLOAD_STATE_PAUSE
                                && state != DownloadManagerService.DOWNLOAD_STATE_END
                                && state != DownloadManagerService.DOWNLOAD_STATE_ERROR) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private DownloadData findDataByStatus(int status, ArrayList<DownloadData> dataArray) {
        if (dataArray != null) {
            // Returns the first task in list order with the given state, skipping null entries, or
            // null when none matches.
            for (DownloadData data : dataArray) {
                if (data != null) {
                    int state = data.getDownloadState();
                    if (state == status) {
                        return data;
                    }
                }
            }
        }
        return null;
    }


    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only acts when a network is available. Wi-Fi restarts each task whose getIsGame()
            // equals 1 through downloadStub, mobile data pauses those tasks, and other network
            // types change nothing.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager.getActiveNetworkInfo();
                // 是否为null和是否可用，一般需要同时做判断
                if (info != null && info.isAvailable()) {
                    // 获取网络连接的类型
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        for (DownloadData aData : dataArray) {
                            if (aData != null) {
                                try {
                                    if (aData.getIsGame() == 1) {
                                        // Each call goes through the same stub methods a bound
                                        // client uses. An exception for one task is printed and
                                        // the loop moves on to the next.
                                        downloadStub.reStartTask(aData.getType(), aData.getId(), aData.getName(), aData.getDownloadUrl());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        for (DownloadData aData : dataArray) {
                            if (aData != null) {
                                try {
                                    if (aData.getIsGame() == 1) {
                                        downloadStub.pauseTask(aData.getType(), aData.getId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    };


    public void registerNetworkReceiver() {
        // Called from onCreate. The receiver listens for CONNECTIVITY_ACTION only.
        if (networkReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }
    }

    private void unregisterNetworkReceiver() {
        // Setting the field to null makes later calls to either method do nothing, so the receiver
        // is unregistered at most once.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }


}

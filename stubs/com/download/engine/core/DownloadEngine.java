/*
 * Stand-in for the download engine com.download.engine.core (a private library, not served anywhere).
 * A small working replacement over plain HTTP (HttpURLConnection): one worker thread per session, resume
 * from an existing partial file, redirects reported, progress in permille, callbacks on the main thread
 * through the DownloadHandler. Only the members the app calls.
 */
package com.download.engine.core;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadEngine {
    /** Error types given to onProcessError / onProcessComplete. */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FILE = 2;
    public static final int ERROR_HTTP = 5;

    private static final int MAX_REDIRECTS = 5;
    private static DownloadEngine instance;

    private final AtomicInteger nextSession = new AtomicInteger(1);
    private final SparseArray<Session> sessions = new SparseArray<>();
    private volatile int updateInterval = 1000;
    private volatile long startDelay;
    private volatile boolean enabled = true;

    public static synchronized DownloadEngine getInstance() {
        if (instance == null) {
            instance = new DownloadEngine();
        }
        return instance;
    }

    public void setUpdateInterval(int ms) {
        updateInterval = ms;
    }

    public void setStartDelay(long ms) {
        startDelay = ms;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Starts downloading url into filePath; with isRes an existing partial file is resumed.
     * @return the session id (-1 when the engine is disabled)
     */
    public int download(String url, String filePath, boolean isRes, HashMap<String, String> headers,
                        DownloadHandler handler, Context context) {
        if (!enabled) {
            return -1;
        }
        int id = nextSession.getAndIncrement();
        Session s = new Session(id, url, filePath, isRes, headers, handler);
        synchronized (sessions) {
            sessions.put(id, s);
        }
        s.start();
        return id;
    }

    public void cancel(int sessionId, DownloadHandler handler) {
        Session s;
        synchronized (sessions) {
            s = sessions.get(sessionId);
        }
        if (s != null) {
            s.cancelled = true;
            s.interrupt();
        }
    }

    public void releaseSession(int sessionId) {
        synchronized (sessions) {
            sessions.remove(sessionId);
        }
    }

    public TaskInfo getTaskInfo(int sessionId) {
        synchronized (sessions) {
            Session s = sessions.get(sessionId);
            return s == null ? null : s.info;
        }
    }

    public void shutdown() {
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                Session s = sessions.valueAt(i);
                s.cancelled = true;
                s.interrupt();
            }
            sessions.clear();
        }
    }

    private class Session extends Thread {
        final int id;
        final boolean resume;
        final Map<String, String> headers;
        final DownloadHandler h;
        final TaskInfo info = new TaskInfo();
        volatile boolean cancelled;

        Session(int id, String url, String filePath, boolean resume, Map<String, String> headers, DownloadHandler h) {
            super("download-" + id);
            this.id = id;
            this.resume = resume;
            this.headers = headers;
            this.h = h;
            info.url = url;
            info.filePath = filePath;
        }

        @Override
        public void run() {
            try {
                if (startDelay > 0) {
                    Thread.sleep(startDelay);
                }
                fetch();
            } catch (InterruptedException | InterruptedIOException e) {
                cancelled();
            } catch (IOException e) {
                if (cancelled) {
                    cancelled();
                } else {
                    error(ERROR_NETWORK, e);
                }
            }
        }

        private void fetch() throws IOException, InterruptedException {
            File file = new File(info.filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long start = resume && file.exists() ? file.length() : 0;
            String address = info.url;
            HttpURLConnection conn;
            int status;
            for (int redirects = 0; ; redirects++) {
                conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                try {
                    status = conn.getResponseCode();
                } catch (IOException e) {
                    post(new Runnable() {
                        public void run() {
                            if (h.buildConnectListener != null) h.buildConnectListener.onBuildConnect(id, 1);
                        }
                    });
                    throw e;
                }
                String location = conn.getHeaderField("Location");
                if (status / 100 == 3 && location != null && redirects < MAX_REDIRECTS) {
                    address = new URL(new URL(address), location).toString();
                    conn.disconnect();
                    final String to = address;
                    info.redirectUrl = to;
                    post(new Runnable() {
                        public void run() {
                            if (h.redirectListener != null) h.redirectListener.onReDirectListener(id, to);
                        }
                    });
                    continue;
                }
                break;
            }
            post(new Runnable() {
                public void run() {
                    if (h.buildConnectListener != null) h.buildConnectListener.onBuildConnect(id, 0);
                }
            });
            final int code = status;
            final String encoding = conn.getContentEncoding();
            post(new Runnable() {
                public void run() {
                    if (h.httpStatusListener != null) h.httpStatusListener.onHTTPStatus(id, code, encoding);
                }
            });
            if (status / 100 != 2) {
                conn.disconnect();
                complete(ERROR_HTTP);
                return;
            }
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                start = 0;
            }
            info.contentType = conn.getContentType();
            String disposition = conn.getHeaderField("Content-Disposition");
            if (disposition != null && disposition.contains("filename=")) {
                info.fileName = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
            }
            long length = conn.getContentLength();
            info.totalSize = length < 0 ? -1 : start + length;
            info.downloadedSize = start;
            InputStream in = conn.getInputStream();
            FileOutputStream out;
            try {
                out = new FileOutputStream(file, start > 0);
            } catch (IOException e) {
                in.close();
                error(ERROR_FILE, e);
                return;
            }
            long lastUpdate = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        throw new InterruptedException();
                    }
                    out.write(buf, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= updateInterval) {
                        lastUpdate = now;
                        progress();
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            if (info.totalSize < 0) {
                info.totalSize = info.downloadedSize;
            }
            progress();
            complete(0);
        }

        private void progress() {
            final long done = info.downloadedSize;
            final long size = info.totalSize;
            final int permille = size > 0 ? (int) (done * 1000 / size) : 0;
            post(new Runnable() {
                public void run() {
                    if (h.updateListener != null) h.updateListener.onProcessUpdate(id, permille);
                    if (h.speedListener != null) h.speedListener.onSpeedListener(id, done, size);
                }
            });
        }

        private void complete(final int result) {
            post(new Runnable() {
                public void run() {
                    if (h.completeListener != null) h.completeListener.onProcessComplete(id, result);
                }
            });
        }

        private void error(final int type, final Exception e) {
            post(new Runnable() {
                public void run() {
                    if (h.errorListener != null) h.errorListener.onProcessError(id, type, e);
                }
            });
        }

        private void cancelled() {
            post(new Runnable() {
                public void run() {
                    if (h.cancelListener != null) h.cancelListener.onProcessCancel(id);
                }
            });
        }

        private void post(Runnable r) {
            if (h != null) {
                h.post(r);
            }
        }
    }
}

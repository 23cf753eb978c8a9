/*
 * Stand-in for the download engine com.download.engine.core (a private library, not served anywhere).
 * A small working replacement over plain HTTP (HttpURLConnection): one worker thread per session, resume
 * from an existing partial file, redirects reported, progress in permille, callbacks on the main thread
 * through the DownloadHandler. Only the members the app calls.
 */
package com.download.engine.core;

/** What the engine knows about a session: the asked and final address, the file and its size. */
public class TaskInfo {
    public String url;
    public String redirectUrl;
    public String filePath;
    /** The file name the server gave (Content-Disposition), or null. */
    public String fileName;
    public String contentType;
    public long totalSize = -1;
    public long downloadedSize;
}

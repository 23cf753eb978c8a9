/*
 * Describes one download. Its identity and source address are fixed at construction, while path,
 * state and session id change as the service drives the transfer. The file goes in a folder named
 * after typeName under dir, and downloadFinish renames the temp file beside it into place. setPath
 * remembers an old temp file, so a path change made mid-download still finishes into the new name.
 */
package com.tormelin.download;

import java.io.File;

/**
 * One download item of DownloadManagerService: what to fetch, where it goes and how far it got. The engine
 * writes to the item's path plus ".temp"; downloadFinish moves that file to the final path.
 */
public class DownloadData implements IDownloadData {
    private final int type;
    private final String typeName;
    private final String id;
    private final String name;
    private final String downloadUrl;
    private final String dir;
    private String redirectionUrl;
    private String path;
    private String tempPath;
    private int downloadState = DownloadManagerService.DOWNLOAD_STATE_UNDOWNLOAD;
    /**
     * -1 until a session id is assigned.
     */
    private int downloadSessionId = -1;
    private int mode;
    private int isGame;
    private boolean keepOriginPath;
    private boolean showToast;
    private String size;
    private String currentSize;

    /**
     * @param dir the folder the file goes to (a sub-folder named after typeName is made in it)
     */
    public DownloadData(int type, String typeName, String id, String name, String downloadUrl, String dir) {
        this.type = type;
        this.typeName = typeName;
        this.id = id;
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.dir = dir;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setRedirectionUrl(String url) {
        redirectionUrl = url;
    }

    public String getPath() {
        return path;
    }

    /**
     * A new path for an item already downloading keeps the temp file of the old one for downloadFinish.
     */
    public void setPath(String path) {
        // Example: with path /d/a and /d/a.temp on disk, setPath(/d/a.epub) keeps /d/a.temp, so
        // downloadFinish renames it to a.epub. A later change whose own temp file does not exist
        // keeps the earlier tempPath.
        if (this.path != null && !this.path.equals(path) && new File(this.path + ".temp").exists()) {
            tempPath = this.path + ".temp";
        }
        this.path = path;
    }

    /**
     * Creates the folder but does not store the path; the caller still has to pass it to setPath.
     */
    public String prepareFilePath() {
        File folder = new File(dir, typeName);
        folder.mkdirs();
        return new File(folder, name).getAbsolutePath();
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int state) {
        downloadState = state;
    }

    public int getDownloadSessionId() {
        return downloadSessionId;
    }

    public void setDownloadSessionId(int id) {
        downloadSessionId = id;
    }

    public int getMode() {
        return mode;
    }

    public int getIsGame() {
        return isGame;
    }

    public boolean isKeepOriginPath() {
        return keepOriginPath;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setCurrentSize(String size) {
        currentSize = size;
    }

    public void downloadFinish() {
        // path must be set before this call, since new File(null) throws NullPointerException.
        File temp = new File(tempPath != null ? tempPath : path + ".temp");
        File file = new File(path);
        // An existing final file is never overwritten: the rename is skipped and the temp file
        // stays.
        if (temp.exists() && !file.exists()) {
            temp.renameTo(file);
        }
        // Cleared whether or not the rename happened, so the next finish falls back to path plus
        // .temp.
        tempPath = null;
    }
}

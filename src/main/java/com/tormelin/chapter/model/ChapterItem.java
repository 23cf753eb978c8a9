/*
 * Wraps one chapter's protocol info with its position in the book and maps it to relative download
 * paths under /download/<book id>.
 */
package com.tormelin.chapter.model;

import android.text.TextUtils;

import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.common.BuyHintStore;
import com.tormelin.content.response.ContentResponse;

/**
 * 章节列表中，每个章节的封装。
 */
public class ChapterItem {
    public int index               = 0;
    public ContentResponse.PandaChapterInfoForBinary chapterInfo = new ContentResponse.PandaChapterInfoForBinary();

    /**
     * Probes <name>.zip first, then <id>.zip, and returns null if neither is cached. Unlike
     * ChapterDownloader.chapterFilePath, the name path always ends in .zip, even for .gif names.
     */
    public String findLocalFile(String bid) {
        // 本地存在下载的章节
        // 先用协议提供的文件名称查找，找不到再用文件ID查找
        String downloadDir = "/download/" + AppUtils.stripIllegalFileChars(bid);

        String fileName = downloadDir + "/" + chapterInfo.name + ".zip";
        String filePath = BuyHintStore.findCachedFile(fileName);
        if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        String idFileName = downloadDir + "/" + chapterInfo.id + ".zip";
        String idFilePath = BuyHintStore.findCachedFile(idFileName);
        if (!TextUtils.isEmpty(idFilePath)) {
            return idFilePath;
        }
        return null;
    }

    public String getNamedZipPath(String bid) {
        String downloadDir = "/download/" + AppUtils.stripIllegalFileChars(bid);
        return downloadDir + "/" + chapterInfo.name + ".zip";
    }

    public String getIdZipPath(String bid) {
        String downloadDir = "/download/" + AppUtils.stripIllegalFileChars(bid);
        return downloadDir + "/" + chapterInfo.id + ".zip";
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when their chapter ids match ignoring case. Because hashCode is the
        // index, a HashSet merges only items with the same index and such ids.
        if (obj instanceof  ChapterItem) {
            return ((ChapterItem) obj).chapterInfo.id.equalsIgnoreCase(this.chapterInfo.id);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return index;
    }
}

/*
 * Resolves the zip's path against app storage, hands it to ZipReader.extractEntries with 1 as its
 * second argument, and returns the first extracted path.
 */
package com.tormelin.common;

import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.content.source.ZipReader;

/**
 * Unpacks a downloaded chapter zip into its text file.
 */
public class ChapterZipUtils {

    /**
     * Unpacks the chapter zip at zipPath (relative to the app's storage) and returns the path of
     * the chapter text, or null when the zip holds nothing.
     */
    public static String unzipChapter(String zipPath, String chapterName) {
        String[] paths = ZipReader.extractEntries(StoragePaths.toFullPath(zipPath), 1);
        // A null and an empty result both give null; when several paths come back only the first
        // is returned.
        return paths == null || paths.length == 0 ? null : paths[0];
    }
}

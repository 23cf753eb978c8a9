/*
 * Extracts the first entry of a ".zip" file into the zip's own directory under a new base name,
 * keeping the entry's extension. The zip path is first resolved through StoragePaths to either the
 * existing file or the target path. A path that does not end in ".zip" is returned as given. Any
 * failure during extraction is logged and yields null.
 */
package com.tormelin.common;

import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.commonlib.storage.DownloadResult;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.content.source.ZipReader;

public class ZipFileHelper {
    /**
     * 解压文件
     *
     * @param filePath    原文件路径
     * @param fileNewName 新文件名
     */
    public static String unzipFirstEntry(String filePath, String fileNewName) {
        if (filePath.endsWith(".zip")) {
            DownloadResult file = StoragePaths.resolvePath(AppUtils.stripIllegalFileChars(filePath), 0L);
            if (file.isExist()) {
                filePath = file.getExistPath();
            } else {
                filePath = file.getTargetPath();
            }

            String res = null;
            ZipReader zipReader;
            try {
                zipReader = new ZipReader(filePath);
                String fileOldPath = zipReader.listAllEntries().get(0).getName();
                // For example, entry "img.png" with fileNewName "cover" becomes "cover.png", then
                // "<zip dir>/cover.png". An entry name without "." makes substring(-1) throw,
                // which is caught, so null is returned.
                fileNewName += fileOldPath.substring(fileOldPath.lastIndexOf("."));
                String dir = filePath.substring(0, filePath.lastIndexOf("/"));
                fileNewName = dir + "/" + fileNewName;

                // A GIF entry ignores the new name and is written next to the zip with the
                // extension swapped, so "/a/b.zip" becomes "/a/b.gif".
                if (fileNewName.endsWith(".gif")) {
                    fileNewName = filePath.replace(".zip", ".gif");
                }
                res = zipReader.extractFirstEntry(fileNewName, true);
                zipReader.close();
            } catch (Exception e) {
                Logger.error("deCompressZip error @@@@@@@@@");
            }
            return res;
        }
        return filePath;
    }
}

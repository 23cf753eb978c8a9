/*
 * Opens an archive on disk as a ContentSource. If the file starts with a three-byte marker, the
 * rest of the file is decrypted with DesCipher and written to a sibling ".zip" file. That file is
 * renamed over the original, which is then opened as a ZipFile with a charset chosen from a
 * resource flag. The zipFile field is then shared by every instance method: lookups by name or
 * index, lists filtered by file-ending resource arrays, and extraction to /temp/ paths resolved by
 * StoragePaths or to paths the caller gives. Several extractors delete a source file after
 * copying, so they must be the last use of it; the static helpers open their own ZipFile instead.
 */
package com.tormelin.content.source;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.bookread.BookReadContext;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.ResultMessage;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.lib.util.LogUtils;
import com.tormelin.bookread.util.crypto.DesCipher;
import com.tormelin.bookread.util.crypto.FileCodecUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.filter.MessageFilter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.storage.DownloadResult;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * The constructor logs failures instead of throwing, and most methods read zipFile without a null
 * check. Callers should therefore test hasZipFile before using an instance.
 */
public class ZipReader extends ContentSource {
    /**
     * Compared against the first three bytes rendered as uppercase two-digit hex. Only an exact
     * six-character match sends the file down the decryption path.
     */
    private static String ENCRYPTED_MAGIC_HEX = "444553";
    /**
     * Set once by the constructor and read by every instance method; it stays null when opening or
     * decryption fails.
     */
    private ZipFile zipFile;

    /**
     * The config argument is the archive path. Decryption happens in place, so a later
     * construction on the same path finds no marker and opens the archive directly.
     */
    public ZipReader(String config) {
        super(config);
        zipFile = null;
        String encryptedZipPath = config;
        // Scratch target for the decrypted bytes beside the original, e.g. "/d/book" gives
        // "/d/book.zip".
        String normalZipPath = encryptedZipPath + ".zip";
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            LogUtils.debug("ZIPCompressFile Create zip file " + encryptedZipPath);
            // 如果已经不是加密包则只使用zipfile
            // 读取三个字节，验证加密包的魔法值
            fis = new FileInputStream(encryptedZipPath);
            byte[] magicBytes = new byte[3];
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            // After this read the stream sits past the marker, so the copy loop below collects
            // only the payload that follows. The marker itself is never passed to decrypt.
            fis.read(magicBytes, 0, magicBytes.length);

            StringBuilder encryptedMagicHex = new StringBuilder();
            // Each byte is masked to 0..255 and padded to two digits, e.g. 0x0A becomes "A" and
            // then "0A". Three bytes therefore always give six characters, and bytes left unread
            // by a short file stay zero and render as "00".
            for (int i = 0; i < magicBytes.length; i++) {
                String temp = Integer.toHexString((magicBytes[i] & 0xFF)).toUpperCase();
                if (temp.length() < 2)
                    encryptedMagicHex.append(0);
                encryptedMagicHex.append(temp);
            }

            // Any other prefix, including an ordinary zip header, is opened as-is without touching
            // the file.
            if (TextUtils.isEmpty(encryptedMagicHex.toString())
                    || !encryptedMagicHex.toString().equalsIgnoreCase(ENCRYPTED_MAGIC_HEX)) { // 非加密文件
                // The charset only affects how entry names are decoded, so it decides which names
                // the lookups below can match.
                if (ResourceUtils.getBoolean2(R.bool.use_gbk_zip_decompress_encode))
                    this.zipFile = new ZipFile(encryptedZipPath, "gbk");
                else
                    this.zipFile = new ZipFile(encryptedZipPath, "utf8");

                // The early return still runs the finally block, which closes fis.
                return;
            }

            int len;
            byte[] buffer = new byte[1024];
            // The whole payload is gathered in memory because decrypt takes a single byte array.
            while ((len = fis.read(buffer)) != -1) {
                byteOut.write(buffer, 0, len);
            }

            byte[] encryptedBytes = byteOut.toByteArray();
            DesCipher des = new DesCipher("CHANGEME");
            // Decrypts the full payload in one call; a failure here is caught below and leaves
            // zipFile null.
            byte[] normalZipBytes = des.decrypt(encryptedBytes);

            // 解密到zip
            fos = new FileOutputStream(normalZipPath);
            fos.write(normalZipBytes);
            // Closed before the rename so the decrypted bytes are on disk; the second close in
            // finally is a repeated call on the same stream.
            fos.close();

            // 重命名文件
            File encZipFile = new File(encryptedZipPath);
            // The original is deleted first and the decrypted copy takes its name, so callers keep
            // using the same path afterwards.
            if (encZipFile.exists()) {
                encZipFile.delete();
            }

            File normalZipFile = new File(normalZipPath);
            if (normalZipFile.exists()) {
                normalZipFile.renameTo(encZipFile);
            }

            // 创建解压
            if (ResourceUtils.getBoolean2(R.bool.use_gbk_zip_decompress_encode))
                this.zipFile = new ZipFile(encryptedZipPath, "gbk");
            else
                this.zipFile = new ZipFile(encryptedZipPath, "utf8");
        } catch (Exception e) {
            // Closes an archive that was opened before a later step failed; close errors are only
            // printed.
            if (null != this.zipFile) {
                try {
                    this.zipFile.close();
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
            LogUtils.error(e);
            // Logs the inherited key next to the error for context.
            LogUtils.debug("Zip Compress file is : " + key);
        } finally {
            // Runs on every exit, including the early return for unencrypted files.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors the archive's relative path under /temp/zip_cache; an empty config returns ""
     * instead of a cache path.
     */
    public static String getZipCacheDir(String config) {
        if (TextUtils.isEmpty(config)) {
            LogUtils.debug("input path is empty!");
            return "";
        }

        return StoragePaths.resolvePath("/temp/zip_cache" + StoragePaths.toRelativePath(config));
    }

    /**
     * With an empty config the directory part is "", so the value passed to resolvePath is "/"
     * followed by relPath.
     */
    public static String getZipCachePath(String config, String relPath) {
        return StoragePaths.resolvePath(getZipCacheDir(config) + "/" + relPath);
    }

    /**
     * True only when the constructor got as far as creating a ZipFile.
     */
    public boolean hasZipFile() {
        return null != this.zipFile;
    }

    @Override
    public synchronized String loadContent(String filePath, boolean force) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Enumeration<?> entries = this.zipFile.getEntries();
            ZipEntry zipEntry = null;
            while (entries.hasMoreElements()) {
                ZipEntry candidate = (ZipEntry) entries.nextElement();
                String entryName = candidate.getName();
                if ((entryName != null) && (entryName.equals(filePath))) {
                    zipEntry = candidate;
                    break;
                }
            }
            if (zipEntry == null)
                return null;

            is = this.zipFile.getInputStream(zipEntry);
            // available() serves only as a size hint for StoragePaths.getFilePath when it picks
            // where the copy goes.
            int size = is.available();
            String temppath = StoragePaths.getFilePath("/temp/" + filePath, size);
            File f = new File(temppath);
            // Parent directories are created only for a new file; with force an existing file is
            // overwritten in place.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            } else if (!force) {
                return temppath;
            }

            fos = new FileOutputStream(temppath);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            return temppath;
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an exception, since both the found and not-found paths return
        // earlier.
        return null;
    }

    @Override
    public ArrayList<String> getTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        try {
            if (this.zipFile != null) {
                Enumeration<?> entries = this.zipFile.getEntries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    String name = zipEntry.getName();
                    if (AppUtils.endsWithAny(name, BookReadContext.getContext()
                            .getResources().getStringArray(R.array.fileEndingText))) {
                        titles.add(name);
                    }
                }
            }
            return titles;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return null;
    }

    @Override
    public ArrayList<String> getIds() {
        ArrayList<String> ids = new ArrayList<String>();
        try {
            Enumeration<?> entries = this.zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String name = zipEntry.getName();
                if (AppUtils.endsWithAny(name, BookReadContext.getContext()
                        .getResources().getStringArray(R.array.fileEndingImage))) {
                    ids.add(name);
                }
            }
            return ids;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return null;
    }

    @Override
    public ArrayList<String> getLockedIds() {
        ArrayList<String> ids = new ArrayList<String>();
        try {
            Enumeration<?> entries = this.zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                ids.add(zipEntry.getName());
            }
            return ids;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return null;
    }

    /**
     * 取出第一个条目的文件并解压到指定文件，成功后删除原压缩包
     *
     * @param path 指定文件路径
     */
    public String extractFirstEntry(String path) {
        // Copies the first entry to path and then deletes the file named by the inherited key. An
        // empty archive makes nextElement throw, which is caught and gives null. The deletion runs
        // only after the copy loop completes.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Enumeration<?> entries = this.zipFile.getEntries();

            // 根据指定的zipEntry由zipreader获取inputStream
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            is = this.zipFile.getInputStream(zipEntry);

            // 赋值inputstream到指定文件
            File f = new File(path);
            if (!f.exists()) {
                // Creates only the missing parent directories; an existing file at path is
                // truncated by the stream below.
                f.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(path);
            int len;
            byte[] buffer = new byte[1024];

            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            // Deletion happens only once every byte has been written, so a failed copy leaves the
            // source in place.
            File deleteFile = new File(key);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }

            return path;
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same as the one-argument version, except that with needEncrypt the output is first set up by
     * FileCodecUtil.prepare and each chunk is encoded in place before it is written.
     */
    public String extractFirstEntry(String path, boolean needEncrypt) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Enumeration<?> entries = this.zipFile.getEntries();

            // 根据指定的zipEntry由zipreader获取inputStream
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            is = this.zipFile.getInputStream(zipEntry);

            // 赋值inputstream到指定文件
            File f = new File(path);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            }

            if (needEncrypt)
                FileCodecUtil.prepare(path);
            fos = new FileOutputStream(path);
            int len;
            // Offset of buffer[0] within the entry, passed to encode so each chunk is encoded by
            // position. For example, reads of 1024, 1024 and 300 bytes use addr 0, 1024 and 2048,
            // ending at 2348.
            int addr = 0;
            byte[] buffer = new byte[1024];

            while ((len = is.read(buffer)) != -1) {
                if (needEncrypt)
                    FileCodecUtil.encode(zipEntry.getSize(), buffer, 0, len, addr);
                addr += len;
                fos.write(buffer, 0, len);
            }
            // The streams are flushed and closed before the source file is deleted below.
            fos.flush();
            fos.close();
            is.close();

            File deleteFile = new File(key);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }

            return path;
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 取出前count条目的文件路径
     *
     * @param zipPath 目标路径
     */
    public static String[] extractEntries(String zipPath, int count) {
        // Opens zipPath with the gbk charset on its own, independent of any instance. It writes at
        // most count entries in physical order, each encoded, to paths derived from zipPath, then
        // deletes the archive. Returns null for a non-positive count, an empty archive or any
        // failure.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            ZipFile zipFile = new ZipFile(zipPath, "gbk");
            Enumeration<?> entries = zipFile.getEntriesInPhysicalOrder();
            // The number of entries comes from a separate enumeration and is used only to cap
            // count, e.g. 5 entries with count 10 gives 5.
            int entryCount = java.util.Collections.list(zipFile.getEntries()).size();
            if (entryCount <= count) {
                count = entryCount;
            }
            if (count <= 0) {
                return null;
            }
            String[] paths = new String[count];
            String path;
            for (int i = 0; i < paths.length; i++) {
                // Stored entries are taken one by one in physical order; the clamp above
                // guarantees there are enough of them.
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String name = zipEntry.getName();
                // 具体的文件路径
                path = zipPath.replace(".zip", name.substring(name.indexOf('.')));
                // Each output path swaps ".zip" in zipPath for the entry's name from its first
                // dot, e.g. "/d/book.zip" with "c1.txt" gives "/d/book.txt". Two entries with the
                // same suffix therefore write to the same path, and the later one wins.
                FileCodecUtil.prepare(path);
                is = zipFile.getInputStream(zipEntry);

                fos = new FileOutputStream(path);

                int len;
                int addr = 0;
                byte[] buffer = new byte[1024];

                while ((len = is.read(buffer)) != -1) {
                    // Same position-based encoding as extractFirstEntry with addr reset to 0 for
                    // each entry.
                    FileCodecUtil.encode(zipEntry.getSize(), buffer, 0, len, addr);
                    addr += len;
                    fos.write(buffer, 0, len);
                }
                paths[i] = path;
            }
            // The archive is removed only after all count entries have been written.
            File deleteFile = new File(zipPath);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }

            return paths;
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 根据index将压缩文件写入到指定目录中
     *
     * @param fileName 指定文件名
     * @param index    读取的压缩包中条目的排序
     * @return the file path extracted entry
     */
    public String extractEntryAt(String fileName, int index) {
        // Copies the entry at a zero-based index to a /temp/ path built from fileName and returns
        // that path, or null on failure.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Enumeration<?> entries = this.zipFile.getEntries();

            // 根据指定的zipEntry由zipreader获取inputStream
            ZipEntry zipEntry = null;
            // An index past the end keeps the last entry, e.g. index 5 of 3 entries picks the
            // third. A negative index skips the loop and leaves zipEntry null.
            for (int idx = 0; idx <= index; idx++) {
                if (entries.hasMoreElements()) {
                    zipEntry = (ZipEntry) entries.nextElement();
                }
                if (idx == index) {
                    break;
                }
            }
            is = this.zipFile.getInputStream(zipEntry);

            // 赋值inputstream到指定文件
            // /temp/path
            int size = is.available();
            // Checks room for the entry using available() as the size. On failure path stays null,
            // new File(null) throws NullPointerException, and the catch returns null.
            DownloadResult r = StoragePaths.checkFilePath("/temp/" + fileName, size);
            String path = null;
            if (r.isSuccess())
                path = r.getPath();
            File f = new File(path);
            f.getParentFile().mkdirs();
            fos = new FileOutputStream(path);
            int len;
            byte[] buffer = new byte[1024];

            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();

            return path;
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * List entries that match a filter.
     *
     * @param filter the filter to apply
     * @return an arraylist of zip entries that matched the filter
     */
    public ArrayList<ZipEntry> listEntries(MessageFilter filter)
            throws IOException {
        // Applies the filter to each entry in getEntries order and keeps those it accepts;
        // exceptions propagate to the caller.
        Enumeration<?> entries = zipFile.getEntries();
        ArrayList<ZipEntry> filteredEntries = new ArrayList<ZipEntry>();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            if (filter.accept(zipEntry)) {
                filteredEntries.add(zipEntry);
            }
        }
        return filteredEntries;
    }

    /**
     * List all entries.
     *
     * @return an arraylist of all zip entries
     */
    public ArrayList<ZipEntry> listAllEntries() throws IOException {
        // Copies the enumeration into a list so callers can index and re-walk it.
        Enumeration<?> entries = zipFile.getEntries();
        ArrayList<ZipEntry> allEntries = new ArrayList<ZipEntry>();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            allEntries.add(zipEntry);
        }
        return allEntries;
    }

    /**
     * Extract a zip entry given the name
     *
     * @param targetName the zip entry name to extract
     * @param toLocation the location of the extracted file
     * @return true if the extraction is successful, otherwise false
     */
    public boolean extractEntryByName(String targetName, String toLocation)
            throws IOException {
        // Matches names case-insensitively and takes the first match, e.g. "Cover.JPG" matches
        // "cover.jpg", then copies it to toLocation. toLocation must contain '/', because the
        // parent directory is cut at the last one; without it substring throws. Returns false when
        // no name matches.
        InputStream is = null;

        // Get all entries
        Enumeration<?> en = zipFile.getEntries();
        while (en.hasMoreElements()) {
            ZipEntry zi = (ZipEntry) en.nextElement();
            String name = zi.getName();
            if (name.toLowerCase().equals(targetName.toLowerCase())) {
                // Entry found, extract it
                is = zipFile.getInputStream(zi);
                break;
            }
        }
        if (is == null)
            return false;

        String dir = toLocation.substring(0, toLocation.lastIndexOf('/'));
        File file = new File(dir);

        file.mkdirs();

        // copyStream closes both streams once the copy finishes.
        copyStream(is, new FileOutputStream(toLocation));
        return true;
    }

    /**
     * Extract a zip entry given the name
     *
     * @param targetName the zip entry name to extract
     * @param filename   the cache file name under /temp/
     */
    public void extractEntryByNameToCache(String targetName, String filename)
            throws IOException {
        // Same case-insensitive first match, but the destination is /temp/filename approved by
        // StoragePaths.checkFilePath. Nothing is written, and no error is raised, when no entry
        // matches or the check fails.
        InputStream is = null;

        // Get all entries
        Enumeration<?> en = zipFile.getEntries();
        while (en.hasMoreElements()) {
            ZipEntry zi = (ZipEntry) en.nextElement();
            String name = zi.getName();
            if (name.toLowerCase().equals(targetName.toLowerCase())) {
                // Entry found, extract it
                is = zipFile.getInputStream(zi);
                break;
            }
        }
        if (is == null)
            return;

        int size = is.available();
        DownloadResult r = StoragePaths.checkFilePath("/temp/" + filename, size);
        if (r.isSuccess()) {
            String dir = r.getPath();
            String dirs = dir.substring(0, dir.lastIndexOf('/'));
            File file = new File(dirs);

            file.mkdirs();
            copyStream(is, new FileOutputStream(dir));
        }

    }

    /**
     * Extract a zip entry given its index
     *
     * @param entryIndex the index of entry that need to be extracted
     * @param filename   the path that the file will be extracted to
     */
    public void extractIndexTo(String targetName, String filename, int entryIndex)
            throws IOException {
        // Walks to the zero-based entryIndex the same way as extractEntryAt and copies that entry
        // to filename, whose directories are created first. A negative index leaves is null and
        // returns with nothing written.
        InputStream is = null;

        // Get all entries
        Enumeration<?> en = zipFile.getEntries();
        ZipEntry zi = null;
        for (int index = 0; index <= entryIndex; index++) {
            if (en.hasMoreElements()) {
                zi = (ZipEntry) en.nextElement();
            }
            if (index == entryIndex) {
                // Entry found, extract it
                is = zipFile.getInputStream(zi);
                break;
            }
        }
        if (is == null)
            return;

        String dir = filename.substring(0, filename.lastIndexOf('/'));
        File file = new File(dir);

        file.mkdirs();
        copyStream(is, new FileOutputStream(filename));
    }

    public void extractIndexToCache(String targetName, String filename,
                                    int entryIndex) throws IOException {
        // Index-based counterpart of extractEntryByNameToCache. The destination is /temp/filename
        // checked against available() as the size, and nothing happens when the check fails.
        InputStream is = null;

        // Get all entries
        Enumeration<?> en = zipFile.getEntries();
        ZipEntry zi = null;
        for (int index = 0; index <= entryIndex; index++) {
            if (en.hasMoreElements()) {
                zi = (ZipEntry) en.nextElement();
            }
            if (index == entryIndex) {
                // Entry found, extract it
                is = zipFile.getInputStream(zi);
                break;
            }
        }
        if (is == null)
            return;

        int size = is.available();
        DownloadResult r = StoragePaths.checkFilePath("/temp/" + filename, size);
        if (r.isSuccess()) {
            String dir = r.getPath();
            String dirs = dir.substring(0, dir.lastIndexOf('/'));
            File file = new File(dirs);

            file.mkdirs();
            copyStream(is, new FileOutputStream(dir));
        }
    }

    /**
     * Extracts everything from the zip
     *
     * @param toLocation the location where to put the extracted files
     */
    public void extractAll(String toLocation) throws IOException {
        // Extracts everything without restoring timestamps.
        extractAll(toLocation, false);
    }

    /**
     * Writes every entry under toLocation; an empty toLocation returns at once. Destination paths
     * come from StoragePaths.checkFilePath using each entry's declared size.
     */
    public void extractAll(String toLocation, boolean preserveTime) throws IOException {
        if (TextUtils.isEmpty(toLocation)) {
            return;
        }
        // The trailing separator keeps a sibling such as "/d/outside" from passing as inside
        // "/d/out". Entry "../x" under "/d/out" resolves to "/d/x" and is skipped.
        String basePath = new File(toLocation).getCanonicalPath() + File.separator;
        Enumeration<?> expandedDir = zipFile.getEntries();
        while (expandedDir.hasMoreElements()) {
            ZipEntry zi = (ZipEntry) expandedDir.nextElement();
            String name = zi.getName();
            // 跳过解压路径超出目标目录的条目
            if (!new File(toLocation + File.separator + name).getCanonicalPath()
                    .startsWith(basePath)) {
                continue;
            }
            long size = zi.getSize();
            DownloadResult r = StoragePaths
                    .checkFilePath(toLocation + File.separator + name, size);
            String path = r.getPath();
            File dirs = new File(path);
            if (zi.isDirectory()) {
                dirs.mkdirs();
            } else {
                if (!dirs.getParentFile().exists()) {
                    dirs.getParentFile().mkdirs();
                }
                InputStream sin = zipFile.getInputStream(zi);
                FileOutputStream fout = new FileOutputStream(dirs);
                copyStream(sin, fout);
            }
            // Applied after the copy, because writing the file would otherwise replace the
            // restored time.
            if (preserveTime)
                dirs.setLastModified(zi.getTime());
        }
    }

    /**
     * Extracts everything from the zip
     *
     * @param toLocation the location where to put the extracted files
     * @param filter     --过滤器
     */
    public void extractFiltered(MessageFilter filter, String toLocation)
            throws IOException {
        // A null filter accepts every entry. The containment check below compares each entry's
        // canonical path against toLocation plus a separator, as in extractAll.
        if (TextUtils.isEmpty(toLocation)) {
            return;
        }
        Enumeration<?> expandedDir = zipFile.getEntries();
        while (expandedDir.hasMoreElements()) {
            ZipEntry zi = (ZipEntry) expandedDir.nextElement();
            if ((filter == null) || filter.accept(zi) == true) {
                String name = zi.getName();
                String path = toLocation + File.separator + name;
                File dirs = new File(path);
                // 跳过解压路径超出目标目录的条目
                if (!dirs.getCanonicalPath().startsWith(
                        new File(toLocation).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (zi.isDirectory()) {
                    dirs.mkdirs();
                } else {
                    if (!dirs.getParentFile().exists()) {
                        dirs.getParentFile().mkdirs();
                    }
                    InputStream sin = zipFile.getInputStream(zi);
                    // Writes to toLocation + "/" + name, the same file as dirs wherever the
                    // separator is '/'.
                    FileOutputStream fout = new FileOutputStream(toLocation
                            + "/" + name);
                    copyStream(sin, fout);
                }

            }
        }
    }

    /**
     * Copies in 512-byte chunks and closes both streams, so callers must not reuse either stream
     * after passing it in.
     */
    private void copyStream(InputStream is, FileOutputStream fos)
            throws IOException {
        byte[] buf = new byte[512];
        int read;
        while ((read = is.read(buf)) != -1) {
            fos.write(buf, 0, read);
        }
        fos.close();
        is.close();
    }

    /**
     * 根据fileName构建阅读页面的Intent，仅当压缩包只有一个条目时返回
     */
    public static Intent buildReaderIntent(Context context, String fileName, Bundle bundle, int bookId)
            throws IOException {
        // Counts entries with the default-charset constructor. Only an archive with exactly one
        // entry yields an Intent for TextViewerActivity, carrying the caller's bundle, which gains
        // "absolutePath" = fileName. Zero or several entries give null.
        ZipFile zfile = new ZipFile(fileName);
        Enumeration<?> enu = zfile.getEntries();
        int count = 0;
        ZipEntry ze = null;
        while (enu.hasMoreElements()) {
            count++;
            ze = (ZipEntry) enu.nextElement();
        }
        if (count <= 0)
            return null;

        Intent intent = null;
        if (count == 1) {
            intent = new Intent(context, TextViewerActivity.class);
            bundle.putString("absolutePath", fileName);

            ze.getName();

            intent.putExtras(bundle);
            return intent;
        }
        return null;
    }

    /**
     * 函数介绍：根据fileFullPath 解压相应的文件，然后进行阅读
     *
     * @param fullFileName --zip的全名
     * @param bookName     --解压目标目录，为空时使用zip所在目录
     * @return --0:成功, -9:解压失败, -90:不是zip文件
     */
    public static ResultMessage openZipEntry(String fullFileName,
                                             String bookName, String filenameNew, boolean isAdd) {
        // Extracts the first text entry of a ".zip" to a derived path and reports 0 for success,
        // -9 for failure or -90 for another suffix. The constructor does not throw, so a missing
        // or unreadable archive shows up later as an exception caught here, and the result is -9.
        ResultMessage resultMessage = null;
        if (fullFileName.endsWith(".zip")) {
            try {
                ZipReader zipReader = new ZipReader(fullFileName);

                String prefix = "";
                // With no bookName the zip's own directory is used, e.g. "/s/d/b.zip" gives
                // "/s/d/". Otherwise the resolved bookName is used, with a separator added when
                // bookName lacks one.
                if (TextUtils.isEmpty(bookName))
                    prefix = fullFileName.substring(0, fullFileName.lastIndexOf(File.separator)) + File.separator;
                else {
                    prefix = StoragePaths.resolvePath(bookName);
                    if (!bookName.endsWith(File.separator)) {
                        prefix += File.separator;
                    }
                }
                String filename = "";
                ArrayList<String> list;
                if (!TextUtils.isEmpty(filenameNew)) {
                    list = zipReader.getTitles();
                    // Throws when the archive holds no text entries, which the catch turns into
                    // -9.
                    filename = list.get(0);
                    int index = filenameNew.indexOf(".");
                    if (index < 0) {
                        // A name without a dot takes the first title's extension, e.g. "file" with
                        // "ch1.txt" becomes "file.txt". With isAdd, a dotted name lacking ".txt"
                        // gains one the same way, e.g. "file.jpg" becomes "file.jpg.txt".
                        filenameNew += filename.substring(filename
                                .lastIndexOf("."));
                    } else if (isAdd)// 只针对zip里是txt的
                    {
                        // fileNameNew 调用处会传入一个固定的文件名“file”
                        // 这个文件名有可能已经包含.jpg 或其它后缀
                        if (filenameNew.indexOf(".txt") < 0) {
                            filenameNew += filename.substring(filename
                                    .lastIndexOf("."));
                        }
                    }
                } else {
                    ArrayList<String> titles = zipReader.getTitles();
                    filenameNew = titles.get(0);
                }
                // The prefix is applied after any extension changes.
                filenameNew = prefix + filenameNew;

                if (filenameNew.endsWith(".gif")) {
                    // A ".gif" target drops the prefix and sits beside the archive, e.g.
                    // "/s/d/b.zip" becomes "/s/d/b.gif".
                    filenameNew = fullFileName.replace(".zip", ".gif");
                }

                String extractFile = null;
                // Only ".txt" targets under the root's /download/ folder, outside magazineOnline
                // and magazineAd paths, are encoded with FileCodecUtil.
                boolean needEncrypt = filenameNew.endsWith(".txt")
                        && filenameNew.indexOf(StoragePaths.getRootPath() + "/download/") != -1
                        && filenameNew.indexOf("magazineOnline") == -1
                        && filenameNew.indexOf("magazineAd") == -1;
                if (needEncrypt)
                    extractFile = zipReader.extractFirstEntry(filenameNew, true);
                else
                    extractFile = zipReader.extractFirstEntry(filenameNew);

                // Both extract methods return null on failure, which maps to -9; both also delete
                // the file named by key on success.
                if (TextUtils.isEmpty(extractFile)) {
                    resultMessage = new ResultMessage(-9);
                } else {
                    resultMessage = new ResultMessage(0);
                }
            } catch (Exception e) {
                LogUtils.error(e);
                resultMessage = new ResultMessage(-9);
            }
        } else {
            resultMessage = new ResultMessage(-90);
        }
        return resultMessage;
    }

    /**
     * 获取指定entry的字节流
     *
     * @param zipEntry --entry
     * @return entry的流
     */
    public InputStream getEntryStream(ZipEntry zipEntry) throws IOException {
        // Streams a single entry straight from the open archive with no temp copy.
        return zipFile.getInputStream(zipEntry);
    }

    /**
     * 根据条目名称获取zipEntry
     *
     * @param fileName 条目名称
     * @return zipEntry
     */
    public ZipEntry getEntry(String fileName) {
        // Exact-name lookup through ZipFile, unlike the case-insensitive scans in the extract
        // methods.
        return zipFile.getEntry(fileName);
    }

    /**
     * 将zip里面所有的条目获取
     *
     * @return 一个枚举
     */
    public Enumeration getEntries() {
        // Raw enumeration in the order getEntries gives; every listing method above uses this same
        // order.
        return zipFile.getEntries();
    }

    /**
     * 释放所有资源
     */
    public void close() throws IOException {
        // Does nothing when no archive was opened; after closing, the instance methods still use
        // the closed archive.
        if (null != zipFile)
            zipFile.close();
    }

    /**
     * Always returns null in this class.
     */
    public String[] getExtraKeys() throws IOException {
        return null;
    }
}

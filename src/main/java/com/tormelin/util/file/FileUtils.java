/*
 * Static helpers for file names, deletion, listing, sizes, reading and writing files, and copying
 * streams into files. Most methods are independent and report failure through a boolean, an empty
 * array or null rather than exceptions. Two static flags are shared across calls: cancelled makes
 * deleteWithListener return false at once, and collecting is reset to true by each recursive
 * listing and read by collectFiles at every step, so disableCollecting can end a walk early with a
 * partial result.
 */
package com.tormelin.util.file;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
    /**
     * Nothing in this class sets it back; while true, every deleteWithListener call, including the
     * recursive ones, returns false immediately.
     */
    public static boolean cancelled = false;
    public static boolean enabled = true;

    private static boolean collecting = true;

    /**
     * Removes \ / : * ? " < > |, so "a/b:c.txt" becomes "abc.txt"; null or empty input is returned
     * as is.
     */
    public static String stripFileNameChars(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            fileName = fileName.replaceAll("[\\\\/:\\*?\"<>|]", "");
        }
        return fileName;
    }

    public static String getNameAfterSeparator(String path) {
        String name = null;
        if (TextUtils.isEmpty(path)) {
            name = null;
        } else {
            // Only a separator after position 0 counts: "/sd/book.txt" yields "book.txt", while
            // "/book.txt" (separator at index 0) and "book.txt" are returned whole.
            int index = path.lastIndexOf(File.separator);
            if (index > 0) {
                name = path.substring(index + 1);
            } else {
                name = path;
            }
        }
        return name;
    }

    public static String getNameAfterSubstring(String path, String substring) {
        String name = null;
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(substring)) {
            name = null;
        } else {
            int index = path.lastIndexOf(substring);
            if (index > 0) {
                // Skips only one character past the match start, so a multi-character substring is
                // only partly removed: path "a--b" with substring "--" matches at 1 and yields
                // "-b". A match at index 0 or no match returns the whole path.
                name = path.substring(index + 1);
            } else {
                name = path;
            }
        }
        return name;
    }

    /**
     * 删除修改时间距今超过 expiredTime 的文件
     * 
     * @param top
     * @param expiredTime
     */
    public static boolean deleteOlderThan(File top, long expiredTime) throws IOException {
        if (top == null) {
            return false;
        }
        if (top.isFile()) {
            // expiredTime is in milliseconds, since both the current time and lastModified are.
            // With expiredTime 86400000, a file changed two days ago is deleted, and one changed
            // an hour ago is kept with true returned.
            long curTime = new Date().getTime();
            long duration = curTime - top.lastModified();
            if (duration >= expiredTime) {
                return top.delete();
            } else {
                return true;
            }

        } else if (top.isDirectory() && !top.getName().equals("CatalogCache1") && !top.getName().equals("tmp")) {
            File[] listFiles = top.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    deleteOlderThan(listFiles[i], expiredTime);
                }
            }
            return top.delete();
        }
        // Also reached for a path that does not exist, where delete returns false.
        return top.delete();
    }

    /**
     * Stops at the first failure. A directory's own entry is never deleted, only what it contains;
     * a directory that cannot be read (list() returns null) returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursively(new File(file, children[i]))) {
                    return false;
                }
            }
            return true;
        } else {
            return file.delete();
        }
    }

    /**
     * @return true only when the data was written and flushed to the file
     */
    public static boolean writeStringToFile(String data, File file) {
        // Empty data returns false without creating or truncating the file.
        if (TextUtils.isEmpty(data) || file == null) {
            return false;
        }
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream without append truncates an existing file; the bytes use the
            // platform default charset.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(data.getBytes());
            bos.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean deleteFiltered(File file, FileFilter filter) {
        boolean allDeleted = false;
        if (file != null) {
            // In a directory only the children the filter accepts are visited, and the directory
            // itself is then left in place. A directory with no accepted children, or one that
            // cannot be listed, is deleted only if the filter accepts it and it is empty. Null,
            // missing or rejected plain files give false.
            if (file.isDirectory()) {
                File[] files = file.listFiles(filter);
                if (files != null && files.length > 0) {
                    allDeleted = true;
                    for (File child : files) {
                        // Every match is tried; one that is left makes the result false.
                        allDeleted = deleteFiltered(child, filter) && allDeleted;
                    }
                } else if (filter.accept(file)) {
                    allDeleted = file.delete();
                }
            } else if (file.isFile() && filter.accept(file)) {
                allDeleted = file.delete();
            }
        }

        return allDeleted;
    }

    public static File[] listFiles(File file, boolean recursively) {
        return listFilesFiltered(file, null, recursively);
    }


    public static File[] listFilesFiltered(File file, FileFilter filter, boolean recursively) {
        File[] children = null;
        if (file != null && file.exists()) {
            // Recursive mode returns only non-directory entries, reached through directories the
            // filter accepts; if file is itself a plain file, the result is just that file.
            // Non-recursive mode returns the direct children, directories included.
            if (recursively) {
                children = null;

                // Reset so that a disableCollecting from an earlier walk does not stop this one.
                collecting = true;

                List<File> childList = new ArrayList<File>();
                collectFiles(childList, file, filter);
                children = new File[childList.size()];
                childList.toArray(children);
            } else {
                if (filter == null) {
                    children = file.listFiles();
                } else {
                    children = file.listFiles(filter);
                }
            }
        } else {
            children = new File[] {
            };
        }

        // An unreadable directory makes listFiles return null; callers get an empty array instead.
        if (children == null) {
            children = new File[] {
            };
        }

        return children;
    }

    public static File[] listFilesWithNames(File file, FileFilter filter, boolean recursively, String[] names) {
        File[] children = null;
        if (file != null && file.exists()) {
            // Same contract as listFilesFiltered: never null, with names passed on only in
            // recursive mode.
            if (recursively) {
                children = null;

                collecting = true;

                List<File> childList = new ArrayList<File>();
                collectFilesWithNames(childList, file, filter, names);
                children = new File[childList.size()];
                childList.toArray(children);
            } else {
                if (filter == null) {
                    children = file.listFiles();
                } else {
                    children = file.listFiles(filter);
                }
            }
        } else {
            children = new File[] {
            };
        }

        if (children == null) {
            children = new File[] {
            };
        }

        return children;
    }

    private static void collectFiles(List<File> childList, File dir, FileFilter filter) {
        // Checked on every call, so after disableCollecting the walk stops descending and the
        // files already added stay in the list.
        if (dir == null || !collecting) {
            return;
        }

        if (dir.isDirectory()) {
            File[] files = null;
            if (filter == null) {
                files = dir.listFiles();
            } else {
                files = dir.listFiles(filter);
            }

            // A null filter lists every entry; otherwise the filter prunes directories and files
            // alike at each level, depth first.
            if (files != null && files.length > 0) {
                for (File child : files) {
                    collectFiles(childList, child, filter);
                }
            }
        } else {
            childList.add(dir);
        }
    }

    private static void collectFilesWithNames(List<File> childList, File dir, FileFilter filter, String[] names) {
    }

    public static void disableCollecting() {
        collecting = false;
    }

    public static boolean isCollecting() {
        return collecting;
    }

    public static boolean hasEnoughSpace(String srcPath, long fileLength) {
        StatFs sf = new StatFs(srcPath);
        // Boxing the block count as a Long makes the product a long, so large volumes do not
        // overflow int: 1,000,000 blocks of 4096 bytes are 4,096,000,000 bytes.
        long size = new Long(sf.getAvailableBlocks()) * sf.getBlockSize();
        // Strictly less: a file exactly as large as the free space is reported as not fitting.
        if (fileLength < size) {
            return true;
        }
        return false;
    }

    public static long sizeOf(File file, FileFilter filter) {
        long size = 0;
        if (file == null) {
            return size;
        }
        // filter must not be null. A directory's own length is not added; the directory is walked
        // only if accepted, and each child is filtered again.
        if (file.isFile() && filter.accept(file)) {
            size += file.length();
        }
        if (file.isDirectory() && filter.accept(file)) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    size += sizeOf(listFiles[i], filter);
                }
            }
        }
        return size;
    }

    public static String formatSize(long size) {
        // Binary units with one decimal: 500 gives "0.5 KB", 1536 gives "1.5 KB" and 1572864 gives
        // "1.5 MB"; String.format uses the default locale, so the decimal mark may be a comma.
        if (size < 1024 * 1024L) {
            return String.format("%.1f KB", (float) size / (float) 1024L);
        } else if (size < 1024 * 1024 * 1024L) {
            return String.format("%.1f MB", (float) size / (float) (1024 * 1024L));
        } else {
            return String.format("%.1f GB", (float) size / (float) (1024 * 1024 * 1024L));
        }
    }

    /**
     * Within this class only onDeleted is called, by deleteWithListener, with the original
     * absolute path and the size read before deletion.
     */
    public static interface FileDeleteListener {
        /**
         * 文件删除开始
         */
        public void onDeleteStart();

        /**
         * 文件删除完成
         */
        public void onDeleteFinish();

        /**
         * 文件删除完成回调
         */
        public void onDeleted(String fileName, long size);
    }

    public static boolean deleteWithListener(File file, FileFilter filter, FileDeleteListener listener) {
        // Returns false when cancelled, when the file is missing, or when the filter rejects it;
        // filter must not be null.
        if (cancelled) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (file.isFile() && filter.accept(file)) {
            boolean delete = false;
            long delLength = file.length();
            String name = file.getAbsolutePath();
            // The file is first renamed to its path plus the current millisecond time, and the new
            // name is deleted. The rename result is not checked, so if the rename fails the delete
            // targets a missing path and returns false.
            File newName = new File(name + System.currentTimeMillis());
            file.renameTo(newName);
            delete = newName.delete();
            if (delete) {
                if (listener != null) {
                    listener.onDeleted(file.getAbsolutePath(), delLength);
                }
                return true;
            } else {
                return false;
            }
        } else if (file.isDirectory() && filter.accept(file)) {
            boolean delete = false;
            // Children go first so the directory can be empty when its own delete runs; their
            // results are not checked.
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteWithListener(files[i], filter, listener);
                }
            }
            long delLength = file.length();
            String name = file.getAbsolutePath();
            File newName = new File(name + System.currentTimeMillis());
            file.renameTo(newName);
            delete = newName.delete();
            if (delete) {
                if (listener != null) {
                    listener.onDeleted(file.getAbsolutePath(), delLength);
                }
                return true;
            } else {
                // If the renamed directory could not be deleted, it gets its original name back.
                newName.renameTo(file);
            }
        }
        return false;
    }

    /**
     * 得到文件夹下所有文件
     */
    public static LinkedList<File> listAllFiles(File file, FileFilter filter) {
        // Breadth-first: folderList is a queue of directories still to read. The result holds both
        // files and directories; for top/a.txt and top/d/b.txt it is [a.txt, d, b.txt] when a.txt
        // is listed before d. Top itself appears only when it is a file.
        LinkedList<File> retList = new LinkedList<File>();
        LinkedList<File> folderList = new LinkedList<File>();
        // Returns null, not an empty list, when top is rejected by the filter, missing, or
        // unreadable; filter must not be null.
        if (!filter.accept(file)) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        if (file.isFile()) {
            retList.add(file);
            return retList;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return null;
            }
            for (int i = 0; i < files.length; i++) {
                if (!filter.accept(files[i]) || !files[i].exists()) {
                    continue;
                }
                if (files[i].isFile()) {
                    retList.add(files[i]);
                }
                if (files[i].isDirectory()) {
                    retList.add(files[i]);
                    folderList.add(files[i]);
                }
            }
        }
        while (!folderList.isEmpty()) {
            File tmp = folderList.removeFirst();
            if (!filter.accept(tmp) || !tmp.exists()) {
                continue;
            }
            if (tmp.isFile()) {
                retList.add(tmp);
            }
            if (tmp.isDirectory()) {
                File[] files = tmp.listFiles();
                // Unreadable directories found later are skipped rather than ending the walk.
                if (files == null) {
                    continue;
                }
                for (int i = 0; i < files.length; i++) {
                    if (!filter.accept(files[i]) || !files[i].exists()) {
                        continue;
                    }
                    if (files[i].isFile()) {
                        retList.add(files[i]);
                    }
                    if (files[i].isDirectory()) {
                        retList.add(files[i]);
                        folderList.add(files[i]);
                    }
                }
            }
        }
        return retList;
    }

    /**
     * 读取文件的内容
     */
    public static byte[] readBytes(File file) {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            // The buffer is sized from file.length and filled by one read call. A null file leaves
            // data null, while a missing file has length 0 and yields an empty array, since the
            // open fails after the buffer exists.
            data = new byte[((int) file.length())];
            fis = new FileInputStream(file);
            fis.read(data);
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 查找指定目录下的指定后缀名结尾的文件
     */
    public static ArrayList<File> findFilesBySuffix(File topDir, String inSuffix) {
        ArrayList<File> fs = new ArrayList<File>();
        try {
            // listFiles returns null when topDir is not a readable directory; the resulting
            // exception is caught and logged, and the list is returned as it stands. The suffix
            // match is case-sensitive, so ".txt" matches a.txt but not a.TXT.
            for (File subf : topDir.listFiles()) {
                if (subf.isFile()) {
                    if (subf.getName().endsWith(inSuffix))
                        fs.add(subf);
                } else {
                    fs.addAll(findFilesBySuffix(subf, inSuffix));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fs;
    }

    public static boolean deleteByRename(File file) {
        if (file != null) {
            // The file is renamed to a purely numeric name, the current millisecond time, in the
            // same directory, and that name is deleted; the rename result is unchecked, so a
            // failed rename gives false.
            String newName = file.getParent() + File.separator + System.currentTimeMillis();
            File newFile = new File(newName);
            file.renameTo(newFile);
            return newFile.delete();
        }

        return false;
    }

    public static boolean deleteByRenamePath(String path) {
        return deleteByRename(new File(path));
    }

    public static void copyAssetToFile(Context context, String assetName, String targetPath) throws IOException {
    }

    public static void copyUriToFile(Context context, Uri uri, String targetPath) {
        InputStream inputStream = null;

        try {
            try {
                // Only FileNotFoundException from opening is caught here; the stream is closed in
                // finally whatever saveStreamToFile does.
                inputStream = context.getContentResolver().openInputStream(uri);
                saveStreamToFile(inputStream, targetPath);
            } finally {
                closeQuietly(inputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Null is ignored, and anything thrown by close, errors included, is logged and swallowed.
     */
    public static final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void saveStreamToFile(InputStream inputStream, String targetPath) {
        File file = new File(targetPath);
        // An existing file is left untouched and the method returns at once, before the finally
        // block, so the stream stays open for the caller to close.
        if (file.isFile() && file.exists()) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Parent directories are created first; if createNewFile returns false, nothing is
            // written. Data is copied in 8 KB chunks until read returns -1, and both streams are
            // closed afterwards, with failures logged.
            boolean ret = file.createNewFile();
            if (ret) {
            	byte[] b = new byte[1024 * 8];
                int count = -1;
                fos = new FileOutputStream(file);
                while ((count = inputStream.read(b)) != -1) {
                    fos.write(b, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

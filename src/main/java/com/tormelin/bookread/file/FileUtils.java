/*
 * Small file helpers: deleting one file, deleting a tree depth first, and writing a string as
 * UTF-8 to a path. None of them throws: delete results are ignored and write errors are only
 * printed.
 */
package com.tormelin.bookread.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the reader.
 */
public class FileUtils {

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void deleteRecursively(File file) {
        if (file == null) return;
        // listFiles returns null for a plain file or an unreadable directory, so the file itself
        // is then simply deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are removed first because delete fails on a directory that is not empty.
        file.delete();
    }

    public static void writeText(String text, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Missing parent directories are created so that the stream below can open the file.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the text replaces any earlier
            // content instead of being appended.
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

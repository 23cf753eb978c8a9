/*
 * Appends timestamped text lines and exception stack traces to log.txt in a cdxstest directory
 * under the StoragePaths root. getLogFile creates the directory when needed and deletes the file
 * once it exceeds 240000 bytes, so the log starts over rather than growing without bound. writeLog
 * repeats the size check after opening the file.
 */
package com.tormelin.commonlib.utils;

import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

public class LogFileUtils {
    private static final String LOG_DIR = "cdxstest/";
    private static final String LOG_FILE_NAME = "log.txt";
    /**
     * Size limit in bytes; it is checked before each write, so a single write can push the file
     * past it.
     */
    private static final int MAX_LOG_SIZE = 240000;

    /**
     * 写入日志到指定文件
     */
    public static void writeLog(String text) {
        File file = getLogFile();
        // A null file means the log directory could not be created, and the text is dropped.
        if (null == file) return;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            // 最多240K字节
            if (raf.length() > MAX_LOG_SIZE) {
                // The handle is closed before the delete, then reopened to create an empty file.
                raf.close();
                file.delete();
                raf = new RandomAccessFile(file, "rw");
            }
            // Each entry is the DateUtils.formatNow string, a comma and a space, the text, and a
            // newline.
            String entry = DateUtils.formatNow() + ", ";
            entry = entry + text + "\n";
            long pos = raf.length();
            // Seeking to the current length makes the write append instead of overwriting the
            // start.
            raf.seek(pos);
            // getBytes uses the platform default charset here, while IoUtils.writeFile writes
            // UTF-8.
            raf.write(entry.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File getLogFile() {
        File logDir = new File(StoragePaths.getInstance().getRootPath(), LOG_DIR);
        if (!logDir.exists()) {
            // mkdir creates only the last directory, so a missing root path makes this return
            // null.
            if (!logDir.mkdir()) {
                return null;
            }
        }
        File logFile = new File(logDir, LOG_FILE_NAME);
        if (logFile.exists()) {
            if (logFile.length() > MAX_LOG_SIZE) {
                logFile.delete();
            }
        }
        return logFile;
    }

    /**
     * 将异常堆栈写入日志文件
     */
    public static void writeException(Throwable exception) {
        File file = getLogFile();
        if (null == file) return;
        try {
            // Opened in append mode; unlike writeLog, the stack trace gets no timestamp.
            PrintStream ps = new PrintStream(new FileOutputStream(file, true));
            exception.printStackTrace(ps);
            ps.print('\n');
            ps.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

/*
 * Byte-level file and stream helpers for the cache: reading a stream or a file fully into memory,
 * and writing a byte array to a file, optionally on a new background thread. Reads borrow a
 * 1024-byte buffer from the shared BytePool and hand it back after the loop. I/O errors are caught
 * and printed, so callers get partial or empty data rather than exceptions.
 */
package com.tormelin.bookread.cache;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存系统基础工具类
 */
public class FileUtil {
    
    /**
     * UTF-8编码读取输入流
     */
    public static String readString(InputStream is) {
        return readString(is, "UTF-8");
    }

    /**
     * 根据编码读取输入流
     */
    public static String readString(InputStream is, String encoding) {
        // Never returns null. An I/O error mid-read keeps the bytes read so far, and an unknown
        // encoding (an IOException subtype) leaves the result as "". The stream is not closed
        // here, so the caller keeps that job.
        String result = null;
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The buffer comes from the shared pool and must be released below; bytes are collected
        // first and decoded once, so a multi-byte character split across two reads stays whole.
        byte[] buffer = BytePool.getInstance().acquire(1024);
        try {
            int count;
            while (-1 != (count = is.read(buffer))) {
                baos.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        BytePool.getInstance().release(buffer);
        try {
            sb.append(baos.toString(encoding));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        result = sb.toString();
        return result;
    }

    /**
     * 获取指定文件的内容，byte[]形式
     * @param path 文件路径
     */
    public static byte[] readBytes(String path) {
        // A missing or unreadable file yields an empty array, because FileNotFoundException is
        // caught along with the other IOExceptions.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = BytePool.getInstance().acquire(1024);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            while (true) {
                // 将缓存流读取到byte[]
                int count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                baos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 读取完毕之后归还缓冲区
        BytePool.getInstance().release(buffer);
        return baos.toByteArray();
    }

    /**
     * 此方法内部异步，不阻塞调用线程
     * 将数据保存到指定的绝对路径
     * @param data 待保存的数据
     * @param path 存储位置的绝对路径
     */
    public static void saveBytes(final byte[] data, final String path) {
        // Null or empty data, or an empty path, is dropped silently. Otherwise each call starts
        // its own thread and reports nothing back, so callers cannot learn whether the write
        // succeeded.
        if (data == null || data.length <= 0 || TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        saveBytesAsync(data, file);
    }

    public static void saveBytesAsync(final byte[] bytes, final File file) {
        new Thread(new Runnable() {
            public void run() {
                writeBytes(bytes, file);
            }
        }).start();
    }

    public static void writeBytes(byte[] bytes, File file) {
        if (bytes == null || file == null) {
            return;
        }
        // An existing file is removed first, so the write always starts from an empty file.
        // Otherwise the parent directories are created, so that createNewFile and FileOutputStream
        // have somewhere to write.
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        // 写到本地
        BufferedOutputStream bos = null;
        try {
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes, 0, bytes.length);
            bos.flush();
        } catch (Exception ex) {
            // 失败了则将本地文件删掉
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }
}

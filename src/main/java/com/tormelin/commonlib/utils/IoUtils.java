/*
 * Reads whole streams into strings, writes strings to files as UTF-8, and closes streams while
 * ignoring errors. readStream borrows a 1024-byte buffer from ByteArrayPool and hands it back
 * after reading.
 */
package com.tormelin.commonlib.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
    public static final String UTF8 = "UTF-8";

    public static String readStream(InputStream input) {
        return readStream(input, UTF8);
    }

    /**
     * The input is not closed here, so the caller still owns it. On an IOException, including
     * UnsupportedEncodingException for an unknown charsetName, the bytes read so far are dropped
     * and "" is returned.
     */
    public static String readStream(InputStream input, String charsetName) {
        StringBuilder jsonStr = new StringBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len;
        byte[] bytes = ByteArrayPool.getInstance().obtain(1024);
        try {
        while ((len = input.read(bytes)) != -1) {
                // Collects the raw bytes so that multi-byte characters are decoded whole.
                out.write(bytes, 0, len);
            }
            jsonStr.append(new String(out.toByteArray(), charsetName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The buffer is returned to the pool after both the normal path and the IOException path.
        ByteArrayPool.getInstance().recycle(bytes);
        return jsonStr.toString();
    }

    public static void closeQuietly(InputStream input) {
        if (null != input) {
            try {
                input.close();
            } catch (Throwable ex) {
                // ignore
            }
        }
    }

    /**
     * Overwrites the file with the UTF-8 bytes of text; any failure is printed and swallowed, and
     * the stream is closed in either case through the Closeable overload.
     */
    public static void writeFile(File file, String text) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(text.getBytes(UTF8));
        } catch (Throwable ex) {
            ex.printStackTrace();;
        } finally {
            closeQuietly(fos);
        }
    }

    public static final void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Throwable ex) {
                // ignore
            }
        }
    }
}

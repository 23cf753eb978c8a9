/*
 * Computes MD5 digests as 32-character lowercase hex for strings, byte arrays, files and streams,
 * all passing through hashStream and the one MessageDigest each instance creates. digest() resets
 * that MessageDigest after each hash, so the instance can be reused for the next input. Failures
 * are logged and give null, or an empty string where noted.
 */
package com.tormelin.commonlib.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    private MessageDigest digest = null;
    private char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public Md5Hasher() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("md5", e.getMessage());
        }
    }

    public String hash(String data) {
        return hashString(data);
    }

    public String hashBytes(byte[] data) {
        String res = null;
        try {
            ByteArrayInputStream fis = new ByteArrayInputStream(data);
            res = hashStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String hashString(String str) {
        String res = null;
        try {
            // Encodes with the platform default charset, so the hash of non-ASCII text depends on
            // it; a null string ends up returning null.
            ByteArrayInputStream bas = new ByteArrayInputStream(str.getBytes());
            res = hashStream(bas);
            bas.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns an empty string for an empty path, a missing file or a directory; when the digest
     * exists, hashStream closes the file stream after reading it.
     */
    public String hashFile(String filePath) {
        String value = "";
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    FileInputStream in = new FileInputStream(file);
                    value = hashStream(in);
                }
            }
        } catch (Exception e) {
            Log.e("getFileHash", e.getMessage());
        }
        return value;
    }

    public String hashStream(InputStream in) {
        // Without an MD5 provider, every hash is an empty string.
        if (digest == null)
            return "";
        final int STREAM_BUFFER_LENGTH = 1024 * 8;
        byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
        int read = 0;
        BufferedInputStream inputStream = null;
        String hashStr = null;
        try {
            inputStream = new BufferedInputStream(in);
            // Reads in 8 KB chunks until read reports the end of the stream.
            while ((read = inputStream.read(buffer)) > 0)
                digest.update(buffer, 0, read);
            byte[] md5sum = digest.digest();
            hashStr = toHex(md5sum);
        } catch (Exception e) {
            Log.e("getStreamHash", e.getMessage());
            // The catch closes the stream and nulls it so the finally block does not close it a
            // second time; hashStr stays null.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception innere) {
                Log.v("getStreamHash", innere.getMessage());
            }
            inputStream = null;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                Log.v("getStreamHash", e.getMessage());
            }
            inputStream = null;
        }
        return hashStr;
    }

    private String toHex(byte[] hash) {
        StringBuilder buf = new StringBuilder(hash.length * 2);
        int i;

        for (i = 0; i < hash.length; i++) {
            // High nibble first, so byte 0xAB becomes ab.
            buf.append(hexDigits[(hash[i] & 0xf0) >>> 4]);
            buf.append(hexDigits[hash[i] & 0x0f]);
        }

        return buf.toString();
    }
}

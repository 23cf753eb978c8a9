/*
 * prepare creates the marker before a file is written, encode masks bytes as they are written,
 * isEncoded tells readers whether to unmask, and findKey recovers the key when only the file
 * content is at hand. encode is decode under the key size % 8, since XOR with the same mask undoes
 * itself, and decode needs only the file position of its first byte, so any slice can be processed
 * alone.
 */
package com.tormelin.bookread.util.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Codec of the chapter text files that ZipReader writes and DecodingRandomAccessFile reads. Each
 * byte is XORed with a mask made from the key (the file size modulo 8) and the byte's position in
 * the file, so a file can be decoded from any position. An encoded file has a marker file beside it
 * (its path plus {@link #MARK_SUFFIX}).
 */
public class FileCodecUtil {
    public static final String MARK_SUFFIX = ".enc";

    /**
     * The & 0xFF keeps the result in 0..255 so it fits a byte; it depends only on the key and the
     * absolute position, never on neighbouring bytes.
     */
    private static int mask(int key, int position) {
        return (key * 0x35 + position * 0x1D + 0x6B) & 0xFF;
    }

    /** Marks the file at path as encoded; called before the file is written. */
    public static void prepare(String path) {
        try {
            // createNewFile returns false without error when the marker already exists; an
            // IOException is printed and not passed to the caller.
            new File(path + MARK_SUFFIX).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isEncoded(String path) {
        return path != null && new File(path + MARK_SUFFIX).exists();
    }

    /** Encodes count bytes of buffer from offset; position is the file position of buffer[offset]. */
    public static void encode(long size, byte[] buffer, int offset, int count, int position) {
        // Example: a 1003-byte file gets key 1003 % 8 = 3; running the same call again on the
        // output restores the original bytes.
        decode((int) (size % 8), buffer, offset, count, position);
    }

    public static void decode(int key, byte[] buffer, int offset, int count, int position) {
        for (int i = 0; i < count; i++) {
            // position + i ties each mask to the file offset, so unmasking bytes 100..199 of a
            // file needs position 100, not 0.
            buffer[offset + i] = (byte) (buffer[offset + i] ^ mask(key, position + i));
        }
    }

    /**
     * Finds the key of an encoded file: tries the keys from start on, and takes the first one with
     * which the first length bytes decode to text (no control characters but tab and line ends).
     * Returns -1 if none does.
     */
    public static int findKey(File file, int start, int length) {
        byte[] head = new byte[length];
        int read;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            read = in.read(head);
        } catch (IOException e) {
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An unreadable or empty file gives -1 before any key is tried.
        if (read <= 0) return -1;
        for (int k = 0; k < 8; k++) {
            // Keys wrap around: start 6 tries 6, 7, 0, 1 through 5, each once.
            int key = (start + k) % 8;
            boolean text = true;
            // Only the bytes actually read are checked, which is fewer than length for a short
            // file; one failing byte rejects the key.
            for (int i = 0; i < read && text; i++) {
                int b = (head[i] ^ mask(key, i)) & 0xFF;
                // Every byte of 0x20 or above passes, so UTF-8 multi-byte sequences, whose bytes
                // are all 0x80 or higher, count as text too.
                text = b >= 0x20 || b == '\t' || b == '\n' || b == '\r';
            }
            if (text) return key;
        }
        return -1;
    }
}

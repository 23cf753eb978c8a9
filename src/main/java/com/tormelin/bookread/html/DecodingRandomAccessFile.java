/*
 * RandomAccessFile that decodes content which FileCodecUtil.isEncoded flags. The constructor
 * derives a key once, and each read then passes the bytes it fetched, together with their starting
 * file offset, to FileCodecUtil.decode, so decoding still lines up after any seek. read() and
 * read(byte[]) both delegate to the three-argument read.
 */
package com.tormelin.bookread.html;

import com.tormelin.bookread.util.crypto.FileCodecUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DecodingRandomAccessFile extends RandomAccessFile {

    private boolean decoded;
    private int key;

    public DecodingRandomAccessFile(String path, String mode) throws IOException {
        super(path, mode);
        decoded = false;
        key = 0;

        boolean isEncoded = FileCodecUtil.isEncoded(path);
        if (!isEncoded) return;

        File file = new File(path);
        long size = new File(path).length();
        // Example: a 1,003-byte file gives offset 3. The key search is tried with 100 and then
        // with 400, and if both return -1 the offset itself becomes the key.
        int offset = (int) (size % 8);
        key = FileCodecUtil.findKey(file, offset, 100);
        if (key == -1) key = FileCodecUtil.findKey(file, offset, 400);
        if (key == -1) key = offset;

        decoded = key != -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // The pointer is captured before super.read advances it, because decode needs the offset
        // of the first byte read.
        final long filePointer = super.getFilePointer();
        int read = super.read(buffer, offset, count);
        if (decoded) FileCodecUtil.decode(key, buffer, offset, read, (int) filePointer);
        return read;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read() throws IOException {
        byte[] single = new byte[1];
        int read = read(single, 0, 1);
        // 0 or -1 means end of stream; otherwise the byte is masked to 0..255, so a stored 0xFF is
        // not returned as -1.
        return read <= 0 ? -1 : single[0] & 0xff;
    }
}

/*
 * RandomFileReader is a read-only wrapper around RandomAccessFile for byte-level reads with a
 * seekable position. Instances come only from open, which returns null instead of throwing when
 * the file cannot be opened, so callers must check for null. The multi-byte readers fill a fresh
 * buffer of fixed size and pass it to ByteUtils for conversion. After close, the underlying file
 * reference is null, so no other method may be called.
 */
package com.tormelin.bookread.html;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomFileReader implements Closeable {
    protected static final String TAG = "RandomFileReader";
    private RandomAccessFile file = null;
    private String filePath;

    private RandomFileReader(String filePath) throws FileNotFoundException {
        this.filePath = filePath;
        this.file = new RandomAccessFile(filePath, "r");
    }

    public static RandomFileReader open(String filePath) {
        try {
            return new RandomFileReader(filePath);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the count actually read, or -1 at end of file, as RandomAccessFile.read does.
     */
    public final int readBytes(byte[] buf) throws IOException {
        return file.read(buf, 0, buf.length);
    }

    public final int readBytes(byte[] buf, int offset, int length) throws IOException {
        return file.read(buf, offset, length);
    }

    public final void readFully(byte[] buf) throws IOException {
        readFully(buf, 0, buf.length);
    }

    public final void readFully(byte[] buf, int offset, int length) throws IOException {
        file.read(buf, offset, length);
    }

    public final int skip(int count) throws IOException {
        return file.skipBytes(count);
    }

    public final boolean readBoolean() throws IOException {
        return (file.readBoolean());
    }

    public final int read() throws IOException {
        return file.read();
    }

    public final byte readByte() throws IOException {
        return (file.readByte());
    }

    public final int readUnsignedByte() throws IOException {
        return file.readUnsignedByte();
    }

    /**
     * Reads 2 bytes into a new buffer and converts them with ByteUtils.toShort. readInt and
     * readLong follow the same pattern with 4 and 8 bytes.
     */
    public final short readShort() throws IOException {
        byte[] buffer = new byte[2];
        file.read(buffer);
        return ByteUtils.toShort(buffer, -1);
    }

    public final int readInt() throws IOException {
        byte[] buffer = new byte[4];
        file.read(buffer);
        return ByteUtils.toInt(buffer, -1);
    }

    public final long readLong() throws IOException {
        byte[] buffer = new byte[8];
        file.read(buffer);
        return ByteUtils.toLong(buffer, -1);
    }

    public long length() throws IOException {
        return file.length();
    }

    /**
     * True once the file pointer has reached or passed the current file length.
     */
    public boolean isEof() throws IOException {
        return file.getFilePointer() >= length();
    }

    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    public long getPosition() throws IOException {
        return file.getFilePointer();
    }

    /**
     * Returns -1 instead of throwing when the position cannot be read.
     */
    public long tryGetPosition() {
        try {
            return getPosition();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Negative offsets are ignored, and an IOException from seeking is swallowed.
     */
    public void seekQuietly(long offset) {
        if (offset < 0) return;
        try {
            seek(offset);
        } catch (IOException e) {

        }
    }

    public void setLength(long length) throws IOException {
        file.setLength(length);
    }

    @Override
    public void close() throws IOException {
        // Setting file to null afterwards makes a repeated close do nothing.
        if (file != null) {
            file.close();
            file = null;
        }
    }

    public String getPath() {
        return filePath;
    }
}

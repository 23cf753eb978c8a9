/*
 * RandomAccessStream adapts a DecodingRandomAccessFile so it can be used both as an InputStream
 * and as a DataInput. Every read forwards straight to that file, and seek and length add random
 * access beyond the stream API. Ownership decides closing: the stream closes the file only if the
 * stream opened the file itself from a path.
 */
package com.tormelin.bookread.html;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

public class RandomAccessStream extends InputStream implements DataInput {

    private DecodingRandomAccessFile file;

    private boolean ownsFile;

    /**
     * The caller keeps ownership of the supplied file. close leaves it open, so the caller must
     * close it.
     */
    public RandomAccessStream(DecodingRandomAccessFile decodingRandomAccessFile) {
        file = decodingRandomAccessFile;
    }

    /**
     * Opens the path read-only and takes ownership, so close will release the file.
     */
    public RandomAccessStream(String path) throws IOException {
        file = new DecodingRandomAccessFile(path,"r");
        ownsFile = true;
    }

    @Override
    public int read() throws IOException {
        return this.file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return this.file.read(b,off,len);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.file.read(b);
    }

    public long length() throws IOException {
        return this.file.length();
    }

    /**
     * Moves the shared file pointer. Subsequent reads through this stream, or through any other
     * holder of the same file, continue from the new position.
     */
    public void seek(long pos) throws IOException {
        this.file.seek(pos);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return this.file.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return this.file.readByte();
    }

    @Override
    public char readChar() throws IOException {
        return this.file.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        return this.file.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        return this.file.readFloat();
    }

    @Override
    public void readFully(byte[] buf0) throws IOException {
        this.file.readFully(buf0);
    }

    @Override
    public void readFully(byte[] buf0, int offs, int len) throws IOException {
        this.file.readFully(buf0,offs,len);
    }

    @Override
    public int readInt() throws IOException {
        return this.file.readInt();
    }

    @Override
    public String readLine() throws IOException {
        return this.file.readLine();
    }

    @Override
    public long readLong() throws IOException {
        return this.file.readLong();
    }

    @Override
    public short readShort() throws IOException {
        return this.file.readShort();
    }

    @Override
    public String readUTF() throws IOException {
        return this.file.readUTF();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return this.file.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return this.file.readUnsignedShort();
    }

    @Override
    public int skipBytes(int count) throws IOException {
        return this.file.skipBytes(count);
    }

    /**
     * Closes the file only when it was opened by the path constructor. Otherwise this call does
     * nothing.
     */
    @Override
    public void close() throws IOException {
        if (ownsFile) {
            this.file.close();
        }
    }
}

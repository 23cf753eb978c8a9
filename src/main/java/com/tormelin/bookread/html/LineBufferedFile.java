package com.tormelin.bookread.html;

import com.tormelin.bookread.cache.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffered random access file that reads text line by line in the configured
 * encoding and skips a leading UTF-8 byte order mark.
 */
public class LineBufferedFile extends DecodingRandomAccessFile {

    /* Encoding id for CharsetUtils; in mode 6 a line break is '\n' followed by a zero byte. */
    private int encodingMode = 0;
    /**
     * Set from the file length when opened; byteAt, length and setLength treat it as the last
     * valid index.
     */
    private long logicalLength;
    private long position;
    private static final int DEFAULT_BUFFER_SIZE = 12 * 1024;
    private static final int BOM_PROBE_SIZE = 4;
    private static final int BOM_LENGTH = 3;

    private boolean bomPresent = false;

    /* The buffer. */
    private byte[] buffer;
    /* The current buffer size */
    private int bufferSize;
    /**
     * Masking an offset with this gives the start of its aligned block, which only works when
     * bufferSize is a power of two (12 KB is not).
     */
    private long bufferMask;
    private int validBytes;
    /**
     * bufferOffset and bufferEnd start at -1, so the first seek always fills the buffer.
     */
    private long bufferOffset;
    private long bufferEnd;


    public LineBufferedFile(String path, String mode) throws IOException {
        super(path, mode);
        init(path, mode, DEFAULT_BUFFER_SIZE);
    }

    public LineBufferedFile(String path, String mode, int bufsize)
            throws IOException {
        super(path, mode);
        init(path, mode, bufsize);
    }

    public void setEncodingMode(int encodingMode) {
        this.encodingMode = encodingMode;
    }

    private void init(String path, String mode, int bufferSize) throws IOException {
        InputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] bom = new byte[BOM_PROBE_SIZE];
            // A file shorter than three bytes leaves the unread probe bytes at zero, so no BOM is
            // detected.
            if (fis.read(bom) > 0) {
                if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
                    bomPresent = true;
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.error(ex);
        } finally {
            if (fis != null) fis.close();
        }

        logicalLength = super.length();
        position = getAdjustedPointer();
        this.bufferSize = bufferSize;
        this.buffer = new byte[this.bufferSize];

        // For a power-of-two size such as 4096 the mask clears the low 12 bits, so 5000 maps to
        // block 4096.
        this.bufferMask = ~(this.bufferSize - 1L);
        validBytes = 0;
        bufferOffset = -1;
        bufferEnd = -1;
    }

    /**
     * Reads through the decoding superclass so the buffer holds decoded bytes.
     */
    private int fillBuffer() throws IOException {
        super.seek(bufferOffset);
        return super.read(buffer, 0, buffer.length);
    }

    /**
     * Read byte from the buffer by the given position and return it
     * <p>
     * Read a byte from the given position of the random access file
     *
     * @param pos The desired position inside the random access file
     * @return the byte at position <code>pos</code> in the random access file
     * @throws IOException if buffering or accessing the file causes an error
     */
    public byte byteAt(long pos) throws IOException {
        // Test the cache for the desired position
        if ((pos < this.bufferOffset) || (pos > this.bufferEnd)) {
            // A miss reloads the buffer; if the position is still outside the window, the read
            // fails.
            seek(pos);
            if (pos < bufferOffset || pos > this.bufferEnd) {
                throw new IOException();
            }
        }
        position = pos;
        return buffer[(int) (pos - bufferOffset)];
    }


    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // The last byte requested; the buffered copy is used only when it lies in the window and
        // before logicalLength.
        long fileBound = position + length - 1;
        if (fileBound <= bufferEnd && fileBound < logicalLength)
            System.arraycopy(this.buffer, (int) (position - bufferOffset), buffer, offset, length);
        else {
            // Clamps a request that runs past the end to the bytes that remain.
            if (fileBound > logicalLength) length = (int) (length() - position + 1);
            super.seek(position);
            length = super.read(buffer, offset, length);
            fileBound = position + length - 1;
        }
        // Moves to the byte after the last one read so the cache and position follow the read.
        seek(fileBound + 1);
        return length;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    @Override
    public void seek(long pos) throws IOException {

        // Position 0 is mapped past the BOM so callers never see the marker bytes.
        if (bomPresent && pos == 0) pos = pos + BOM_LENGTH;

        /* Sanity check. */
        if (pos < 0) {
            pos = 0;
        }
        /* Invalidate the cache */
        if ((pos < bufferOffset) || (pos > bufferEnd)) {

            // The position may be one past logicalLength, so the end of the file is still a valid
            // target.
            if ((pos >= 0) && (pos <= logicalLength)
                    && (logicalLength != 0)) {
                bufferOffset = pos - (pos % bufferSize);
                validBytes = fillBuffer();
            } else if ((pos == 0 && logicalLength == 0)
                    || (pos == logicalLength + 1)) {
                bufferOffset = pos;
                validBytes = 0;
            }
            // The window spans a whole buffer even when fewer bytes are valid, so bound checks use
            // validBytes.
            bufferEnd = bufferOffset + bufferSize - 1;
        }
        position = pos;
    }

    @Override
    public long length() throws IOException {
        // Never less than logicalLength + 1, even if the file on disk has become shorter.
        return max(logicalLength + 1, super.length());
    }

    private long max(long size1, long size2) {
        return size1 > size2 ? size1 : size2;
    }

    @Override
    public void setLength(long newLength) throws IOException {
        // Stores the last index, so a new length of 10 gives 9, and 0 or less gives 0.
        logicalLength = (newLength > 0) ? newLength - 1 : 0;
        super.setLength(newLength);
    }

    /**
     * Read a single line from the file.
     * <p>
     * <p>
     * Start reading from the currently set position and read until a new line
     * (10) or an end of file (-1) is encountered.
     *
     * @return A string constructed from the read bytes.
     */
    public String readTextLine() throws IOException {
        // A position before the buffer start, as after the initial -1 offset, returns null instead
        // of indexing backwards.
        if ((int) (position - bufferOffset) < 0) {
            return null;
        }
        byte[] tempBuffer = null;
        int totalRead = 0;
        int byteCounter = 0;
        boolean firstLoop = true;

        while (true) {

            int curr = (int) (position - bufferOffset);
            int end = curr;
            byteCounter = 0;

            while (end < validBytes) {
                byteCounter++;
                // In mode 6 a newline counts only when a zero byte follows; otherwise the scan
                // goes on. The zero byte is read from buffer[end] only while it lies within the
                // valid bytes.
                if (buffer[end++] == '\n') {
                    String line;
                    if (firstLoop) {
                        if (encodingMode == 6) {
                            if (end < validBytes && buffer[end] == 0) {
                                byteCounter++;
                            } else {
                                continue;
                            }
                        }
                        // A line found within the first buffer is decoded straight from it without
                        // copying.
                        line = decodeText(buffer, curr, byteCounter);
                        seek(position + byteCounter);
                    } else {
                        if (encodingMode == 6) {
                            if (end < validBytes && buffer[end] == 0) {
                                byteCounter++;
                            } else {
                                continue;
                            }
                        }

                        int lineLength = totalRead + byteCounter;
                        byte[] lineBuffer;
                        // The temporary buffer is enlarged when the combined line would fill it.
                        if (lineLength >= tempBuffer.length) {
                            lineBuffer = new byte[lineLength];
                            System.arraycopy(tempBuffer, 0, lineBuffer, 0, tempBuffer.length);
                        } else {
                            lineBuffer = tempBuffer;
                        }
                        System.arraycopy(buffer, curr, lineBuffer, totalRead, byteCounter);
                        seek(position + byteCounter);
                        line = decodeText(lineBuffer, 0, lineLength);
                    }
                    return line;
                }
            }

            if (tempBuffer == null) {
                // Reaching the end with no newline returns the remaining bytes, or null if nothing
                // is left.
                if (position + byteCounter >= logicalLength) {
                    // There are no more bytes to read
                    if (byteCounter == 0) {
                        // There is no more data to return
                        return null;
                    } else {
                        // Return whatever is left
                        seek(position + byteCounter);
                        return decodeText(buffer, curr, byteCounter + totalRead);
                    }
                }
                tempBuffer = new byte[bufferSize];
            }

            // The carry-over buffer doubles in size whenever the next chunk might not fit.
            if (end + totalRead - curr >= tempBuffer.length) {
                byte[] newBuffer = new byte[tempBuffer.length << 1];
                System.arraycopy(tempBuffer, 0, newBuffer, 0, tempBuffer.length);
                tempBuffer = newBuffer;
            }
            System.arraycopy(buffer, curr, tempBuffer, totalRead, byteCounter);
            if (position + byteCounter >= logicalLength) {
                // There are no more bytes to read
                if (byteCounter == 0) {
                    // There is no more data to return
                    return null;
                } else {
                    // Return whatever is left
                    seek(position + byteCounter);
                    return decodeText(tempBuffer, 0, byteCounter + totalRead);
                }
            }
            // Moves to the next buffer window and carries the collected bytes over to the next
            // pass.
            seek(position + byteCounter);
            totalRead += byteCounter;
            firstLoop = false;
        }
    }


    /**
     * Same as readLine, but a line whose byte length is not below the limit comes back as an empty
     * string while the position still moves past it.
     */
    public String readLineUpTo(long length) throws IOException {
        String line = "";
        byte[] tempBuffer = null;
        int totalRead = 0;
        int byteCounter = 0;
        boolean firstLoop = true;
        while (true) {
            int curr = (int) (position - bufferOffset);
            int end = curr;
            byteCounter = 0;
            while (end < validBytes) {
                byteCounter++;
                if (buffer[end++] == '\n') {
                    if (firstLoop) {
                        if (encodingMode == 6) {
                            if (end < validBytes && buffer[end] == 0) {
                                byteCounter++;
                            } else {
                                continue;
                            }
                        }
                        if (totalRead + byteCounter < length)
                            line = decodeText(buffer, curr, byteCounter);
                        seek(position + byteCounter);
                    } else {
                        if (encodingMode == 6) {
                            if (end < validBytes && buffer[end] == 0) {
                                byteCounter++;
                            } else {
                                continue;
                            }
                        }

                        int lineLength = totalRead + byteCounter;
                        byte[] lineBuffer;
                        if (lineLength >= tempBuffer.length) {
                            lineBuffer = new byte[lineLength];
                            System.arraycopy(tempBuffer, 0, lineBuffer, 0, tempBuffer.length);
                        } else {
                            lineBuffer = tempBuffer;
                        }

                        System.arraycopy(buffer, curr, lineBuffer, totalRead, byteCounter);
                        seek(position + byteCounter);

                        if (lineLength < length)
                            line = decodeText(lineBuffer, 0, lineLength);
                    }

                    return line;
                }
            }

            if (tempBuffer == null) {
                if (position + byteCounter >= logicalLength) {
                    // There are no more bytes to read
                    if (byteCounter == 0) {
                        // There is no more data to return
                        return null;
                    } else {
                        // Return whatever is left
                        seek(position + byteCounter);
                        int lineLength = totalRead + byteCounter;
                        return lineLength < length ? decodeText(buffer, curr, lineLength) : line;
                    }
                }
                tempBuffer = new byte[bufferSize];
            }

            if (end + totalRead - curr >= tempBuffer.length) {
                byte[] newBuffer = new byte[tempBuffer.length << 1];
                System.arraycopy(tempBuffer, 0, newBuffer, 0, tempBuffer.length);
                tempBuffer = newBuffer;
            }
            System.arraycopy(buffer, curr, tempBuffer, totalRead, byteCounter);
            if (position + byteCounter >= logicalLength) {
                // There are no more bytes to read
                if (byteCounter == 0) {
                    // There is no more data to return
                    return null;
                } else {
                    // Return whatever is left
                    seek(position + byteCounter);
                    int lineLength = totalRead + byteCounter;
                    return lineLength < length ? decodeText(tempBuffer, 0, lineLength) : line;
                }
            }

            seek(position + byteCounter);
            totalRead += byteCounter;
            firstLoop = false;
        }
    }

    /**
     * Skip a single line of text
     * <p>
     * <p>
     * Start reading from the currently set position and read until a new line
     * (10) or an end of file (-1) is encountered and skip bytes.
     *
     * @throws IOException if IOExceptions occur
     */
    public void skipLine() throws IOException {
        byte[] tempBuffer = null;
        int totalRead = 0;
        int byteCounter = 0;
        while (true) {

            int curr = (int) (position - bufferOffset);
            int end = curr;
            byteCounter = 0;

            while (end < validBytes) {
                byteCounter++;
                if (buffer[end++] == '\n') {
                    if (encodingMode == 6) {
                        if (end < validBytes && buffer[end] == 0) {
                            byteCounter++;
                        } else {
                            continue;
                        }
                    }
                    seek(position + byteCounter);
                    return;
                }
            }

            if (tempBuffer == null) {
                if (position + byteCounter >= logicalLength) {
                    // There are no more bytes to read
                    if (byteCounter == 0) {
                        // There is no more data to read
                        return;
                    } else {
                        // Read whatever is left
                        seek(position + byteCounter);
                        return;
                    }
                }
                tempBuffer = new byte[bufferSize];
            }

            if (end + totalRead - curr >= tempBuffer.length) {
                byte[] newBuffer = new byte[tempBuffer.length << 1];
                System.arraycopy(tempBuffer,0, newBuffer, 0, tempBuffer.length);
                tempBuffer = newBuffer;
            }
            System.arraycopy(buffer, curr, tempBuffer, totalRead, byteCounter);
            if (position + byteCounter >= logicalLength) {
                // There are no more bytes to read
                if (byteCounter == 0) {
                    // There is no more data to read
                    return;
                } else {
                    // Read whatever is left
                    seek(position + byteCounter);
                    return;
                }
            }
            seek(position + byteCounter);
            totalRead += byteCounter;
        }
    }


    /**
     * Moves the position back to the start of the previous line, or to the
     * start of the file if no separator (10) is found.
     *
     * @throws IOException
     */
    public void seekToPreviousLineStart() throws IOException {
        // Steps back over the current line's terminator: two bytes in modes 6 and 7, one byte plus
        // one more otherwise.
        int end = (int) (position - bufferOffset);
        if (encodingMode == 6
                || encodingMode == 7)
            end -= 3;
        else
            end -= 2;

        while (true) {
            for (; end > 0; end--) {
                if (buffer[end] == '\n') {
                    if (encodingMode != 6) {
                        seek(bufferOffset + end + 1);
                        return;
                    }
                    // a line break in mode 6 needs a zero byte after it
                    else {
                        // In mode 6 the new line starts after the newline and its zero byte.
                        if (buffer[end + 1] == 0) {
                            seek(bufferOffset + end + 2);
                            return;
                        } else {
                            continue;
                        }
                    }
                }
            }

            // A position of 0 means the start of the file is reached and there is no earlier line.
            if (position == 0) {
                return;
            }

            // At the first block the position becomes 0 and the scan runs again from there.
            if (bufferOffset == 0) {
                position = 0;
                continue;
            } else {
                // Loads the previous block and carries a negative end index over into that block's
                // range.
                seek(bufferOffset - bufferSize);

                if (end < 0) {
                    end = (bufferSize + end) - 1;
                } else {
                    end = bufferSize - 1;
                }
            }
        }
    }


    /**
     * Returns the logical read position.
     *
     * @return the current position inside the file
     */
    @Override
    public long getFilePointer() throws IOException {
        return position;
    }

    /**
     * Raw pointer plus the BOM length, used when the reader starts past the marker.
     */
    public long getAdjustedPointer() throws IOException {
        if (bomPresent) return super.getFilePointer() + BOM_LENGTH;
        return super.getFilePointer();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    /**
     * Gets the logical length of the file as recorded when it was opened or
     * last set by {@link #setLength(long)}.
     */
    public long getLogicalLength() {
        return logicalLength;

    }

    /**
     * is the file read pointer in the begining of the file
     */
    public boolean isAtStart() throws IOException {
        long currentPosition = getFilePointer();
        // A position just after the BOM counts as the start of the file.
        if (bomPresent) currentPosition -= BOM_LENGTH;
        return currentPosition == 0;
    }

    /**
     * Empty or negative lengths give ""; tabs, CR and LF become spaces, so returned lines hold no
     * line breaks.
     */
    private final String decodeText(byte buf[], int offset, int length) {
        if (length <= 0) return "";
        if (buf.length < (length - offset)) length = buf.length;
        String s = null;
        try {
            s = new String(buf, offset >= 0 ? offset : 0, length, CharsetUtils.getCharsetName(encodingMode));
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
        }
        if (s != null) {
            // The two checks let a string with CR but no tab go through a replace that changes
            // nothing.
            if (s.indexOf('\t') != -1 || s.indexOf('\r') != -1)
                s = s.replace('\t', ' ');
            if (s.indexOf('\r') != -1) s = s.replace('\r', ' ');
            if (s.indexOf('\n') != -1) s = s.replace('\n', ' ');
        }
        return s;
    }

    /**
     * Returns the lines that start in [from, to], with the last one cut off at to; the position is
     * restored afterwards. Returns null when to < from.
     */
    public List<String> readLinesBetween(long from, long to) {
        if (to < from) return null;
        long currentPosition = position;
        List<String> list = new ArrayList<String>();
        position = from;
        try {
            seek(from);
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (true) {
            long startOffset;
            try {
                while (true) {
                    startOffset = position;
                    String line = readTextLine();
                    // The line that crosses the bound is not added here and is read again,
                    // truncated, below.
                    if (position > to || line == null) break;
                    list.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // After an IOException the outer loop starts the inner loop again at the current
                // position.
                continue;
            }
            if (position > to && startOffset > -1) {
                try {
                    String str = readLineUntil(startOffset, to);
                    list.add(str);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                seek(currentPosition);
            } catch (IOException e) {
                e.printStackTrace();
            }
            position = currentPosition;
            return list;
        }
    }

    /**
     * Decodes bytes from 'from' up to but not including 'to' (one more byte in mode 6), then
     * restores the position.
     */
    public String readLineUntil(long from, long to) throws IOException {
        long currentPosition = position;
        seek(from);
        byte[] tempBuffer = null;
        int totalRead = 0;
        int byteCounter = 0;
        boolean firstLoop = true;

        while (true) {
            int curr = (int) (position - bufferOffset);
            long offset = position;
            byteCounter = 0;
            int end = curr;

            // The scan limit is the number of valid bytes, since end is an index within the
            // buffer.
            while (end < validBytes) {
                byteCounter++;
                if (offset == to) {
                    byteCounter--;
                    if (firstLoop) {
                        if (encodingMode == 6) {
                            byteCounter++;
                        }
                        String currentLine = decodeText(buffer, curr, byteCounter);
                        seek(currentPosition);
                        return currentLine;
                    } else {
                        if (encodingMode == 6) {
                            byteCounter++;
                        }

                        int lineLength = totalRead + byteCounter;
                        byte[] lineBuffer;
                        if (lineLength >= tempBuffer.length) {
                            lineBuffer = new byte[lineLength];
                            System.arraycopy(tempBuffer, 0, lineBuffer, 0, tempBuffer.length);
                        } else {
                            lineBuffer = tempBuffer;
                        }

                        System.arraycopy(buffer, curr, lineBuffer, totalRead, byteCounter);

                        String currentLine = decodeText(lineBuffer, 0, lineLength);
                        seek(currentPosition);
                        return currentLine;
                    }
                }
                offset++;
                end++;
            }

            if (tempBuffer == null) {
                if (position + byteCounter >= logicalLength) {
                    // There are no more bytes to read
                    if (byteCounter == 0) {
                        // There is no more data to return
                        return null;
                    } else {
                        // Return whatever is left
                        seek(position + byteCounter);
                        return decodeText(buffer, curr, byteCounter + totalRead);
                    }
                }
                tempBuffer = new byte[bufferSize];
            }

            if (end + totalRead - curr >= tempBuffer.length) {
                byte[] newBuffer = new byte[tempBuffer.length << 1];
                System.arraycopy(tempBuffer, 0, newBuffer, 0, tempBuffer.length);
                tempBuffer = newBuffer;
            }
            System.arraycopy(buffer, curr, tempBuffer, totalRead, byteCounter);
            // Reaching logicalLength ends the scan and returns the collected bytes with the
            // position restored.
            if ((position + end) - curr >= logicalLength)  {
                // There are no more bytes to read
                seek(currentPosition);
                if (byteCounter == 0) {
                    // There is no more data to return
                    return null;
                } else {
                    // Return whatever is left
                    return decodeText(tempBuffer, 0, byteCounter + totalRead);
                }
            }
            seek(position + byteCounter);
            totalRead += byteCounter;
            firstLoop = false;
        }
    }
}

/*
 * Decodes little-endian binary responses by moving one cursor through a byte array. parseHeader
 * reads the header fields from the current position, which is 0 after construction, and stores the
 * result code, response ID, messages and extra count. After that, reads must follow the exact
 * order in which the sender wrote the fields. pushFrame and popFrame bracket a length-prefixed
 * block so the cursor can jump past whatever of it is left unread. Fixed-size reads check the
 * remaining bytes first and return 0 without moving when too few are left.
 */
package com.tormelin.netprotocol;

import android.text.TextUtils;

import com.tormelin.commonlib.common.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Stack;

public class BinaryDataReader {
    private byte[] data;
    private int position;
    private String errMsg;
    private boolean debugEnabled;
    private int resultCode;
    private int responseId;
    private String serverMessage;
    /**
     * Filled by parseHeader; it stays 0 until that method runs.
     */
    private int extraCount = 0;
    /**
     * When true, readString passes non-URL text through a StringBuffer; setCopyStrings can turn
     * this off.
     */
    private boolean copyStrings = true;
    private static final String ERROR_EMPTY_INPUT = "input binary data is empty!";
    private static final String ERROR_LENGTH_MISMATCH = "binary length error!";
    private static final String ERROR_DATA_LENGTH = "data length error!";
    /**
     * Open frames, innermost on top. Each frame holds where its length field starts and a length
     * counted from there.
     */
    private Stack<Frame> frames = new Stack<Frame>();

    private class Frame {
        private int offset;
        private int length;

        public Frame(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }

        /**
         * The offset points at the 4-byte length field, so the length includes that field. A frame
         * whose field starts at 10 with value 20 ends at 30.
         */
        public int getEnd() {
            return this.offset + this.length;
        }
    }

    public BinaryDataReader(byte[] data) {
        this.data = data;
        reset();
    }

    /**
     * Also turns debug logging off, so enableDebug must be called again after a reset. Stored
     * header values and open frames are kept.
     */
    public void reset() {
        this.position = 0;
        this.debugEnabled = false;
    }

    public void enableDebug() {
        this.debugEnabled = true;
    }


    public int getResultCode() {
        return resultCode;
    }

    public int getResponseId() {
        return responseId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    /**
     * Reads, in order: the total length (which must equal the array length), result code, response
     * ID, error text, extra count and server message. Returns false for null data, a length
     * mismatch, or any result code other than RESULT_SUCCSSED. On a mismatch errMsg holds the
     * length error; otherwise it holds the text read from the header.
     */
    public boolean parseHeader() {
        if (this.data == null) {
            logValue(ERROR_EMPTY_INPUT);
            return false;
        }
        int totalLength = this.readInt();
        if (totalLength != data.length) {
            errMsg = ERROR_LENGTH_MISMATCH;
            logValue(errMsg);
            return false;
        } else {
            resultCode = this.readInt();
            responseId = this.readInt();
            errMsg = this.readString();
            extraCount = this.readInt();
            serverMessage = this.readString();
            if (resultCode != BaseNdData.RESULT_SUCCSSED) {
                return false;
            } else {
                if (serverMessage != null && serverMessage.length() > 0) {
                    int count = extraCount;
                }
                return true;
            }
        }
    }

    public int getExtraCount() {
        return extraCount;
    }

    /**
     * With fewer than 4 bytes left, nothing is pushed, so a later popFrame would close an outer
     * frame instead.
     */
    public void pushFrame() {
        if (this.isUnavailable(4))
            return;
        int value = this.readInt();
        Frame f = new Frame(this.position - 4, value);
        this.frames.push(f);
    }

    /**
     * Moves the cursor to the frame's end, skipping any bytes of the block still unread. Stack.pop
     * throws EmptyStackException when no frame is open.
     */
    public void popFrame() {
        Frame currentFrame = frames.pop();
        if (currentFrame != null) {
            position = currentFrame.getEnd();
        }
    }

    public long readLong() {
        if (this.isUnavailable(8)) {
            return 0;
        }
        long value = 0;
        // Little-endian order: starting from the last byte and shifting left puts data[position]
        // lowest, so bytes 01 00 00 00 00 00 00 00 give 1.
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (data[position + i] & 0xFF);
        }
        position += 8;
        logValue(value + "");
        return value;
    }

    public int readInt() {
        //if contents are not enough.
        if (this.isUnavailable(4))
            return 0;
        // Little-endian assembly, so bytes 10 27 00 00 give 0x2710, which is 10000.
        int result = ((data[position + 3] & 0xFF) << 24) + ((data[position + 2] & 0xFF) << 16) + ((data[position + 1] & 0xFF) << 8) + (data[position + 0] & 0xFF);
        position += 4;
        logValue(result + "");
        return result;
    }

    public float readFloat() {
        //if contents are not enough.
        if (this.isUnavailable(4))
            return 0;
        // The bytes are reversed because DataInputStream reads big-endian, which puts the
        // little-endian value into the order it expects.
        byte[] b = new byte[4];
        b[0] = data[position + 3];
        b[1] = data[position + 2];
        b[2] = data[position + 1];
        b[3] = data[position + 0];
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bis);
        // A failed read leaves 0, and the cursor still advances 4 bytes.
        float result = 0;
        try {
            result = dis.readFloat();
            dis.close();
        } catch (Exception ex) {
        }
        position += 4;
        logValue(result + "");
        return result;
    }

    public double readDouble() {
        //if contents are not enough.
        if (this.isUnavailable(8)) {
            return 0;
        }
        // Same reversal as readFloat, applied over 8 bytes.
        byte[] b = new byte[8];
        b[0] = data[position + 7];
        b[1] = data[position + 6];
        b[2] = data[position + 5];
        b[3] = data[position + 4];
        b[4] = data[position + 3];
        b[5] = data[position + 2];
        b[6] = data[position + 1];
        b[7] = data[position + 0];
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bis);
        double result = 0;
        try {
            result = dis.readDouble();
            dis.close();
        } catch (Exception ex) {
        }
        position += 8;
        logValue(result + "");
        return result;
    }

    public byte readByte() {
        //if contents are not enough.
        if (this.isUnavailable(1))
            return 0;
        byte result = data[position];
        position++;
        logValue(result + "");
        return result;
    }

    public char readChar() {
        // The byte is signed, so values from 0x80 up widen to chars from 0xFF80 up.
        return (char) readByte();
    }

    public int readByteAsInt() {
        // Returns the signed value, from -128 to 127, not 0 to 255.
        return readByte();
    }

    public short readShort() {
        //if contents are not enough.
        if (this.isUnavailable(2))
            return 0;
        // Low byte first, so bytes 01 02 give 0x0201.
        short result = (short) ((data[position] & 0xFF) + ((data[position + 1] & 0xFF) << 8));
        position += 2;
        logValue(result + "");
        return result;
    }

    public String readString() {
        // Text is length-prefixed and decoded with CommonConstants.CHARSET. A length of 0 or less,
        // including the 0 that readInt returns when bytes run out, yields an empty string after
        // consuming only the prefix.
        int length = this.readInt();
        if (length > 0) {
            try {
                String s = new String(data, position, length, CommonConstants.CHARSET);
                // 非链接的字符串另建一份副本
                if (this.copyStrings && !isUrl(s)) {
                    s = new StringBuffer(s).toString();
                }
                position += length;
                logValue(s);
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                // If decoding throws, for example when the length runs past the array, the cursor
                // still skips the declared length before an empty string is returned.
                position += length;
            }
        }
        logValue("");
        return "";
    }

    /**
     * Same layout as readString, but the StringBuffer pass for non-URL text happens only when
     * filter is true and copyStrings is on.
     */
    public String readStringFiltered(boolean filter) {
        int length = this.readInt();
        if (length > 0) {
            try {
                String s = new String(data, position, length, CommonConstants.CHARSET);
                if (filter) {
                    if (this.copyStrings && !isUrl(s)) {
                        s = new StringBuffer(s).toString();
                    }
                }
                position += length;
                logValue(s);
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                position += length;
            }
        }
        logValue("");
        return "";
    }

    private boolean isUrl(String url) {
        // Case-insensitive prefix check for http:, https: or ndaction:; null or empty text does
        // not count as a URL.
        if (!TextUtils.isEmpty(url) && (((url.toLowerCase().startsWith("http:")) || (url.toLowerCase().startsWith("https:") || (url.toLowerCase().startsWith("ndaction:")))))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prints only while debug is enabled, and a null value is logged as an empty string.
     */
    private void logValue(String value) {
        if (value == null || value.equals("")) {
            value = "";
        }
        if (debugEnabled) {
            for (int i = 0; i < frames.size(); i++) {
                value = value + "";
            }
            System.out.println("[" + value);
        }
    }

    /**
     * True when fewer than length bytes remain past the cursor; callers then return 0 without
     * moving it.
     */
    private boolean isUnavailable(int length) {
        if ((position + length) > data.length) {
            this.logValue(ERROR_DATA_LENGTH);
            return true;
        } else {
            return false;
        }
    }

    public void setCopyStrings(boolean copyStrings) {
        this.copyStrings = copyStrings;
    }

}

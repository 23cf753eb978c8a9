/*
 * Reads little-endian values in sequence from a byte array, with one cursor advanced by every
 * read. readHeader reads from the current position, so it runs first after construction or reset.
 * It checks the declared total length, stores result code, sequence, message, command and token,
 * and may save a new session token. Body fields are then read in order. enterBlock and leaveBlock
 * bracket length-prefixed blocks, so leaveBlock can skip unread trailing bytes. A read past the
 * end returns zero without moving the cursor. Logging prints each value indented by block depth.
 */
package com.tormelin.reader.net.binary;

import android.text.TextUtils;

import com.tormelin.commonlib.common.CommonConstants;
import com.tormelin.commonlib.utils.AppConfigStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Stack;

/**
 * 二进制数据结构解析
 */
public class BinaryReader {
    private static final String ERROR_EMPTY_INPUT = "input binary data is empty!";// 二进制数据为空。
    private static final String ERROR_BINARY_LENGTH = "binary length error!";// 二进制长度错误。
    private static final String ERROR_DATA_LENGTH = "data length error!";// 二进制字段的长度错误。
    
    private int position; // 当前数据位置
    private byte[] data; // 数据缓存区
    /**
     * Header result code; readHeader succeeds only when it is 10000.
     */
    private int resultCode;
    private int sequence;
    private String message;
    private String token;
    private Stack<BlockFrame> frames; // 结构块堆栈
    private boolean logging; // 是否输出日志
    private boolean verbose; // 是否详细输出
    /**
     * Header command; the value 10011 stops readHeader from saving the token as the session.
     */
    private int command = 0;

    /**
     * data may be null. readHeader reports that case, while the read methods need a non-null array
     * for their bounds check.
     */
    public BinaryReader(byte[] data) {
        frames = new Stack<>();
        verbose = true;
        command = 0;
        this.data = data;
        reset();
    }
    
    /**
     * Moves the cursor back to the start and turns logging off, but keeps the block stack and
     * header values.
     */
    public void reset() {
        position = 0;
        logging = false;
    }
    
    public void enableLogging() {
        logging = true;
    }
    
    public int getResultCode() {
        return resultCode;
    }
    public int getSequence() {
        return sequence;
    }
    public String getMessage() {
        return message;
    }


    
    public String getToken() {
        return token;
    }


    
    public boolean readHeader() {
        if (data == null) {
            log(ERROR_EMPTY_INPUT);
            return false;
        }
        // The first int is the total byte count including itself. For example, a 100-byte array
        // must start with bytes 64 00 00 00.
        int len = readInt();
        if (len != data.length) {
            message = ERROR_BINARY_LENGTH;
            log(message);
            return false;
        }
        resultCode = readInt();
        sequence = readInt();
        message = readString(); // 读取错误消息
        command = readInt();
        token = readString(); // 读取Token信息
        // A result code other than 10000 fails after all header fields are stored, so callers can
        // still read the code and message.
        if (resultCode != 10000) {
            return false;
        }
        // A non-empty token is saved as the user session when it differs from the stored one,
        // except for command 10011.
        if (token != null && token.length() > 0 && command != 10011) {
            if (!token.equals(AppConfigStore.getInstance().getUserSession())) {
                AppConfigStore.getInstance().saveUserSession(token);
            }
        }
        return true;
    }
    
    public int getCommand() {
        return command;
    }
    
    /**
     * 进入一个二进制结构块
     */
    public void enterBlock() {
        // When fewer than four bytes remain, nothing is pushed, so each leaveBlock must match an
        // enterBlock that did push a frame.
        if (isOutOfBounds(4)) {
            return;
        }
        int len = readInt();
        // The frame starts at the length field, so the length counts its own four bytes. Example:
        // at position 20, a length of 12 gives end 32 and 8 content bytes.
        BlockFrame f = new BlockFrame(position - 4, len);
        frames.push(f);
    }
    
    /**
     * 离开一个二进制结构块
     */
    public void leaveBlock() {
        // Jumping to the frame end skips any fields at the block's tail that the caller did not
        // read.
        BlockFrame f = frames.pop();
        if (f != null) {
            position = f.getEnd();
        }
    }
    
    /**
     * 读取一个64位长整型（8字节）
     */
    public long readLong() {
        if (isOutOfBounds(8))
            return 0;
        long l = 0;
        // Bytes are folded from the highest address down, giving little-endian order. For example,
        // 01 00 00 00 00 00 00 00 yields 1.
        for (int i = 7; i >= 0; i--) {
            l <<= 8;
            l |= (data[position + i] & 0xff);
        }
        position += 8;
        log(l + "");
        return l;
    }
    
    /**
     * 读取一个32位整型（4字节）
     */
    public int readInt() {
        if (isOutOfBounds(4))
            return 0;
        // Little-endian: bytes 0A 00 00 00 give 10, and a set top bit in the fourth byte yields a
        // negative int.
        int n = (data[position + 3] & 0xff) << 24;
        n += (data[position + 2] & 0xff) << 16;
        n += (data[position + 1] & 0xff) << 8;
        n += (data[position] & 0xff);
        position += 4;
        log(n + "");
        return n;
    }
    
    /**
     * 读取一个浮点数（4字节）
     */
    public float readFloat() {
        if (isOutOfBounds(4))
            return 0;
        // The bytes are reversed into big-endian order because DataInputStream reads big-endian
        // IEEE 754 values. readDouble does the same over eight bytes.
        byte[] byteT = new byte[4];
        byteT[0] = data[position + 3];
        byteT[1] = data[position + 2];
        byteT[2] = data[position + 1];
        byteT[3] = data[position + 0];
        ByteArrayInputStream ba = new ByteArrayInputStream(byteT);
        DataInputStream ds = new DataInputStream(ba);
        float f = 0;
        try {
            f = ds.readFloat();
            ds.close();
        } catch (Exception e) {
        }
        position += 4;
        log(f + "");
        return f;
    }
    
    /**
     * 读取一个双精度浮点数（8字节）
     */
    public double readDouble() {
        if (isOutOfBounds(8)) {
            return 0;
        }
        byte[] byteT = new byte[8];
        byteT[0] = data[position + 7];
        byteT[1] = data[position + 6];
        byteT[2] = data[position + 5];
        byteT[3] = data[position + 4];
        byteT[4] = data[position + 3];
        byteT[5] = data[position + 2];
        byteT[6] = data[position + 1];
        byteT[7] = data[position + 0];
        
        ByteArrayInputStream ba = new ByteArrayInputStream(byteT);
        DataInputStream ds = new DataInputStream(ba);
        
        double f = 0;
        try {
            f = ds.readDouble();
            ds.close();
        } catch (Exception e) {
        }
        position += 8;
        log(f + "");
        return f;
    }
    
    /**
     * 读取一个字节（1字节）
     */
    public byte readByte() {
        if (isOutOfBounds(1)) {
            return 0;
        }
        byte b = data[position];
        position++;
        log(b + "");
        return b;
    }
    
    public char readChar() {
        return (char) readByte();
    }
    
    public int readByteAsInt() {
        return readByte();
    }
    
    /**
     * 读取一个Short值（2字节）
     */
    public short readShort() {
        if (isOutOfBounds(2)) {
            return 0;
        }
        short n = 0;
        // The high byte is unmasked, but the short cast keeps two's complement correct. Bytes FF
        // FF give 255 + (-256) = -1.
        n = (short) ((data[position] & 0xff) + (data[position + 1] << 8));
        position += 2;
        log(n + "");
        return n;
    }
    
    /**
     * 读取一个字符串
     */
    public String readString() {
        // A string is a four-byte length followed by that many bytes in CommonConstants.CHARSET. A
        // length of zero or less consumes only the length field and yields an empty string. If
        // decoding throws, the cursor still skips len bytes.
        int len = readInt();
        String s = "";
        if (len > 0) {
            try {
                s = new String(data, position, len, CommonConstants.CHARSET);
                position += len;
                log(s);
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                position += len;
            }
        }
        log("");
        return s;
    }
    
    /**
     * 读取一个字符串，withFlag 不影响读取结果
     *
     * @param withFlag 是否有旗标.
     * @return 字符串内容.
     */
    public String readStringFlagged(boolean withFlag) {
        // Identical to readString, because withFlag is ignored.
        int len = readInt();
        String s = "";
        if (len > 0) {
            try {
                s = new String(data, position, len, CommonConstants.CHARSET);
                position += len;
                log(s);
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                position += len;
            }
        }
        log("");
        return s;
    }
    
    private boolean isUrl(String str) {
        return (!TextUtils.isEmpty(str) && (str.toLowerCase().startsWith("http:")
                || str.toLowerCase().startsWith("https:")
                || str.toLowerCase().startsWith("ndaction:")));
    }
    
    /**
     * 输出日志
     */
    private void log(String s) {
        if (s == null || s.equals(""))
            s = "Data NULL";
        // Each open block adds four spaces of indent before a leading "[". Nothing prints unless
        // enableLogging was called after the last reset.
        if (logging) {
            // 加入缩进
            for (int i = 0; i < frames.size(); i++) {
                s = "    " + s;
            }
            s = "[" + s;
            System.out.println(s);
        }
    }
    
    /**
     * 检查是否越界
     */
    private boolean isOutOfBounds(int dataSize) {
        // Bounds are checked against the whole array, not the current block, so a read can run
        // past a block's end.
        if (position + dataSize > data.length) {
            log(ERROR_DATA_LENGTH);
            return true;
        }
        return false;
    }
    
    public void setVerbose(boolean enable) {
        this.verbose = enable;
    }
    
    /**
     * 二进制结构块帧
     */
    private class BlockFrame {
        private int start;
        private int length;
        
        public BlockFrame(int start, int length) {
            this.start = start;
            this.length = length;
        }
        
        public void setStart(int start) {
            this.start = start;
        }
        
        public void setLength(int length) {
            this.length = length;
        }
        
        public int getStart() {
            return this.start;
        }
        
        public int getEnd() {
            return this.start + this.length;
        }
    }
}

package contentserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Writes the app's binary NdData format as com.tormelin.netprotocol.BinaryDataReader reads it:
 * little-endian ints and longs, strings as int length + UTF-8 bytes, records framed by an int
 * length that counts its own four bytes.
 */
public class NdWriter {
    private byte[] buf = new byte[256];
    private int pos;
    private final Deque<Integer> frames = new ArrayDeque<>();

    private void ensure(int n) {
        if (pos + n > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, pos + n));
        }
    }

    private void putInt(int at, int v) {
        for (int i = 0; i < 4; i++) {
            buf[at + i] = (byte) (v >>> (8 * i));
        }
    }

    public NdWriter writeInt(int v) {
        ensure(4);
        putInt(pos, v);
        pos += 4;
        return this;
    }

    public NdWriter writeLong(long v) {
        ensure(8);
        for (int i = 0; i < 8; i++) {
            buf[pos + i] = (byte) (v >>> (8 * i));
        }
        pos += 8;
        return this;
    }

    public NdWriter writeByte(int v) {
        ensure(1);
        buf[pos++] = (byte) v;
        return this;
    }

    public NdWriter writeString(String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        ensure(b.length);
        System.arraycopy(b, 0, buf, pos, b.length);
        pos += b.length;
        return this;
    }

    /** Opens a record: its length is filled in by endFrame. */
    public NdWriter beginFrame() {
        frames.push(pos);
        return writeInt(0);
    }

    public NdWriter endFrame() {
        int start = frames.pop();
        putInt(start, pos - start);
        return this;
    }

    public byte[] toBytes() {
        return Arrays.copyOf(buf, pos);
    }

    /**
     * A whole response: header (total length, result code, action id, error message, extra count,
     * server message) followed by the body, which is left out when the result is an error.
     */
    public static byte[] response(int resultCode, int actionId, String errMsg, NdWriter body) {
        NdWriter w = new NdWriter();
        w.writeInt(0).writeInt(resultCode).writeInt(actionId).writeString(errMsg).writeInt(0).writeString("");
        if (body != null) {
            byte[] b = body.toBytes();
            w.ensure(b.length);
            System.arraycopy(b, 0, w.buf, w.pos, b.length);
            w.pos += b.length;
        }
        w.putInt(0, w.pos);
        return w.toBytes();
    }
}

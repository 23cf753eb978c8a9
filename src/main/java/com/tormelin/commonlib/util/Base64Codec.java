/*
 * Standard Base64 with the '+' and '/' alphabet and '=' padding, built on two lookup tables that
 * the static initializer fills once. encode packs each 3 input bytes into 4 characters and pads a
 * final 1- or 2-byte tail. decode drops whitespace, checks every character against the decode
 * table and treats only the last group as possibly padded. Invalid input makes decode return null
 * rather than throw.
 */
package com.tormelin.commonlib.util;

public final class Base64Codec {
    private static final int QUAD_CHARS = 4;
    private static final int BYTE_BITS = 8;
    private static final int HALF_GROUP_BITS = 16;
    private static final int BITS_PER_GROUP = 24;
    /**
     * A byte ANDed with this mask is zero exactly when the byte is non-negative, which is how
     * encode decides whether a right shift sign-extended.
     */
    private static final int HIGH_BIT_MASK = 0xFFFFFF80;
    private static final char PAD_CHAR = '=';
    private static final int ASCII_LIMIT = 128;
    private static final boolean URL_SAFE = false;
    private static final int ALPHABET_SIZE = 64;
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet; its 128
     * entries let any char below that index it directly.
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_LIMIT];
    private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

    static {
        initDecodeTable();
        initEncodeTable();
    }

    private static void initDecodeTable() {
        for (int i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = -1;
        }

        // Letters A to Z map to 0 to 25, a to z to 26 to 51, and digits to 52 to 61.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    private static void initEncodeTable() {
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isBase64Char(char c) {
        // The bound check comes first, so non-ASCII chars never index past the 128-entry table.
        return c < ASCII_LIMIT && DECODE_TABLE[c] != -1;
    }

    public static String encode(byte[] binaryData) {
        if (binaryData == null) return null;
        int totalBits = binaryData.length * BYTE_BITS;
        if (totalBits == 0) return "";

        // Each 24-bit group becomes 4 characters, and an 8- or 16-bit tail takes one more padded
        // group, so 4 bytes give 1 group, remainder 8, and 8 characters.
        int fullGroups = totalBits / BITS_PER_GROUP;
        int remainder = totalBits % BITS_PER_GROUP;
        int encodedLength = fullGroups * QUAD_CHARS + ((remainder != 0) ? QUAD_CHARS : 0);
        char[] output = new char[encodedLength];

        int inputIndex = 0;
        int outputIndex = 0;
        for (int i = 0; i < fullGroups; i++) {
            byte b1 = binaryData[inputIndex++];
            byte b2 = binaryData[inputIndex++];
            byte b3 = binaryData[inputIndex++];

            byte tmp1 = (byte) (b1 & 3);
            byte tmp2 = (byte) (b2 & 15);
            // For a negative byte the shift copies the sign bit in, and the XOR clears those bits
            // so the index stays in 0 to 63; 0xFF gives 63.
            byte tmp3 = (byte) ((b1 & HIGH_BIT_MASK) == 0 ? (b1 >> 2) : (b1 >> 2) ^ 0xC0);
            byte tmp4 = (byte) ((b2 & HIGH_BIT_MASK) == 0 ? (b2 >> 4) : (b2 >> 4) ^ 0xF0);
            byte tmp5 = (byte) ((b3 & HIGH_BIT_MASK) == 0 ? (b3 >> 6) : (b3 >> 6) ^ 0xFC);

            // Worked example: bytes 77, 97 and 110 give indexes 19, 22, 5 and 46, so the output is
            // TWFu.
            output[outputIndex++] = ENCODE_TABLE[tmp3];
            output[outputIndex++] = ENCODE_TABLE[tmp4 | (tmp1 << 4)];
            output[outputIndex++] = ENCODE_TABLE[(tmp2 << 2) | tmp5];
            output[outputIndex++] = ENCODE_TABLE[b3 & 63];
        }

        // One leftover byte: its top 6 bits and its low 2 bits fill two characters, followed by
        // two pads, so 77 alone becomes TQ==.
        if (remainder == BYTE_BITS) {
            byte b1 = binaryData[inputIndex];
            byte tmp1 = (byte) (b1 & 3);
            byte tmp2 = (byte) ((b1 & HIGH_BIT_MASK) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xC0);

            output[outputIndex++] = ENCODE_TABLE[tmp2];
            output[outputIndex++] = ENCODE_TABLE[tmp1 << 4];
            output[outputIndex++] = PAD_CHAR;
            output[outputIndex++] = PAD_CHAR;
        } else if (remainder == HALF_GROUP_BITS) {
            byte b1 = binaryData[inputIndex++];
            byte b2 = binaryData[inputIndex];

            byte tmp1 = (byte) (b1 & 3);
            byte tmp2 = (byte) (b2 & 15);
            byte tmp3 = (byte) ((b1 & HIGH_BIT_MASK) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xC0);
            byte tmp4 = (byte) ((b2 & HIGH_BIT_MASK) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xF0);

            output[outputIndex++] = ENCODE_TABLE[tmp3];
            output[outputIndex++] = ENCODE_TABLE[tmp4 | (tmp1 << 4)];
            output[outputIndex++] = ENCODE_TABLE[tmp2 << 2];
            output[outputIndex++] = PAD_CHAR;
        }
        return new String(output);
    }

    public static byte[] decode(String encodedString) {
        if (encodedString == null) return null;
        char[] inputChars = encodedString.toCharArray();
        // Compacts the copied char array in place and returns how many non-whitespace chars remain
        // at the front; chars past that count are ignored.
        int length = stripWhitespace(inputChars);

        // Only whole 4-character groups are accepted, and an empty or all-whitespace string
        // decodes to an empty array.
        if (length % QUAD_CHARS != 0) return null;
        if (length == 0) return new byte[0];

        int groupCount = length / QUAD_CHARS;
        // Sized for three bytes per group; the last group is decoded separately, and the array is
        // shortened when that group was padded.
        byte[] decoded = new byte[groupCount * 3];
        int decodeIndex = 0;
        int inputIndex = 0;

        // All groups but the last must be four alphabet characters, so a '=' anywhere before the
        // final group makes decode return null.
        for (int i = 0; i < groupCount - 1; i++) {
            char c1 = inputChars[inputIndex++];
            char c2 = inputChars[inputIndex++];
            char c3 = inputChars[inputIndex++];
            char c4 = inputChars[inputIndex++];

            if (!isBase64Char(c1) || !isBase64Char(c2) || !isBase64Char(c3) || !isBase64Char(c4))
                return null;

            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];

            // The four 6-bit values are re-split into three bytes of 6+2, 4+4 and 2+6 bits.
            decoded[decodeIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            decoded[decodeIndex++] = (byte) (((b2 & 0xF) << 4) | ((b3 >> 2) & 0xF));
            decoded[decodeIndex++] = (byte) ((b3 << 6) | b4);
        }

        char lastChar1 = inputChars[inputIndex++];
        char lastChar2 = inputChars[inputIndex];

        if (!isBase64Char(lastChar1) || !isBase64Char(lastChar2)) return null;

        byte b1 = DECODE_TABLE[lastChar1];
        byte b2 = DECODE_TABLE[lastChar2];
        char c3 = inputChars[inputIndex + 1];
        char c4 = inputChars[inputIndex + 2];

        if (isBase64Char(c3) && isBase64Char(c4)) {
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            decoded[decodeIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            decoded[decodeIndex++] = (byte) (((b2 & 0xF) << 4) | ((b3 >> 2) & 0xF));
            decoded[decodeIndex++] = (byte) ((b3 << 6) | b4);
            return decoded;
        }

        if (isPadding(c3) && isPadding(c4)) {
            // With two pads only 8 bits remain, so the low 4 bits of the second value must be
            // zero; TQ== gives 19 and 16 and decodes to the single byte 77.
            if ((b2 & 0xF) != 0) return null;

            byte[] trimmed = new byte[(groupCount - 1) * 3 + 1];
            System.arraycopy(decoded, 0, trimmed, 0, (groupCount - 1) * 3);
            trimmed[decodeIndex] = (byte) ((b1 << 2) | (b2 >> 4));
            return trimmed;
        }

        if (!isPadding(c3) && isPadding(c4)) {
            byte b3 = DECODE_TABLE[c3];
            // With one pad 16 bits remain, so the low 2 bits of the third value must be zero; any
            // other mix of pads and characters falls through to null.
            if ((b3 & 3) != 0) return null;

            byte[] trimmed = new byte[(groupCount - 1) * 3 + 2];
            System.arraycopy(decoded, 0, trimmed, 0, (groupCount - 1) * 3);
            trimmed[decodeIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            trimmed[decodeIndex] = (byte) (((b2 & 0xF) << 4) | ((b3 >> 2) & 0xF));
            return trimmed;
        }
        return null;
    }

    private static int stripWhitespace(char[] array) {
        if (array == null) return 0;
        int writeIndex = 0;
        for (int readIndex = 0; readIndex < array.length; readIndex++) {
            if (!isWhitespace(array[readIndex])) {
                array[writeIndex++] = array[readIndex];
            }
        }
        return writeIndex;
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }
}

/*
 * Round-trips chapter bytes through FileCodecUtil. A copy is encoded in two blocks and written to
 * disk. The test then checks that isEncoded is true for the prepared path and false for another
 * one, that findKey recovers the key from the file, and that decode restores a slice starting in
 * the middle of the file.
 */
package com.tormelin.bookread.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/** The chapter text codec: what ZipReader writes, DecodingRandomAccessFile reads back. */
public class FileCodecUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodedChapterDecodesFromAnyPosition() throws Exception {
        // The text is multi-byte UTF-8, so block and slice boundaries can fall inside a character;
        // the codec works on bytes regardless.
        byte[] text = "第一章 开端\n天色渐晚，城门将闭。\n".getBytes("UTF-8");
        File file = new File(folder.getRoot(), "chapter.txt");
        FileCodecUtil.prepare(file.getPath());
        byte[] encoded = text.clone();
        // written in two blocks, as ZipReader does with its buffer
        FileCodecUtil.encode(text.length, encoded, 0, 10, 0);
        // The first argument is the full text length, not the block length. The last argument is
        // the block's start offset 10, so the bytes are keyed as if all were written in one pass.
        FileCodecUtil.encode(text.length, encoded, 10, text.length - 10, 10);
        FileOutputStream out = new FileOutputStream(file);
        out.write(encoded);
        out.close();

        assertTrue(FileCodecUtil.isEncoded(file.getPath()));
        assertFalse(FileCodecUtil.isEncoded(new File(folder.getRoot(), "plain.txt").getPath()));
        // file.length() % 8 is passed as a starting value and 100 as the last argument. The file
        // holds exactly the encoded bytes, so the expected key is text.length % 8.
        int key = FileCodecUtil.findKey(file, (int) (file.length() % 8), 100);
        assertEquals(text.length % 8, key);

        byte[] tail = new byte[text.length - 7];
        System.arraycopy(encoded, 7, tail, 0, tail.length);
        // Decoding starts 7 bytes into the file, so position 7 is passed to line these bytes up
        // with how they were encoded.
        FileCodecUtil.decode(key, tail, 0, tail.length, 7);
        byte[] expected = new byte[text.length - 7];
        System.arraycopy(text, 7, expected, 0, expected.length);
        assertArrayEquals(expected, tail);
    }
}

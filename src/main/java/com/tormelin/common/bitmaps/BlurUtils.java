/*
 * blur reads all pixels into an int array, runs pass along the rows into a scratch array and then
 * along the columns back into the first array, and writes the result into either the source or a
 * mutable ARGB_8888 copy.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

/**
 * Box blur over the ARGB pixels, one horizontal and one vertical pass of the given radius.
 */
public final class BlurUtils {
    private BlurUtils() {
    }

    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // The source is changed in place only when the caller allows it and it is mutable;
        // otherwise a copy is made, even when radius < 1 leaves it unblurred.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows: each is w pixels 1 apart and rows start w apart; the column pass swaps these, so
        // each column is h pixels w apart and columns start 1 apart.
        pass(pix, tmp, w, h, radius, 1, w);
        pass(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each line of len pixels (step apart) over 2 * radius + 1 neighbours; lines start lineStep apart. */
    private static void pass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so edge pixels average fewer neighbours: with
                // radius 2, pixel 0 averages pixels 0..2 (n = 3) while middle pixels use n = 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // >>> keeps alpha unsigned; the other channels are masked to 0..255 after
                    // shifting.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each average, and n is never 0 because k = i is
                // always in the window.
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}

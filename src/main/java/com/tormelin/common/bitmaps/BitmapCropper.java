/*
 * Stores the rectangle once and applies it to any bitmap passed to crop.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

/**
 * Cuts the rectangle (x, y, width, height) out of a bitmap, clipped to the bitmap's bounds.
 */
public class BitmapCropper {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public BitmapCropper(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Bitmap crop(Bitmap source) {
        // Width and height are cut to what fits: a 100x80 source cropped at (30, 10) with size
        // 100x100 gives 70x70. A rectangle starting at or past the right or bottom edge returns
        // the source itself, not a copy.
        int w = Math.min(width, source.getWidth() - x);
        int h = Math.min(height, source.getHeight() - y);
        if (w <= 0 || h <= 0) {
            return source;
        }
        return Bitmap.createBitmap(source, x, y, w, h);
    }
}

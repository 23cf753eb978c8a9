/*
 * Renders the drawable that ReadSettings gives for the current context onto a fresh RGB_565 bitmap
 * sized to the display metrics, and returns it. The shared instance keeps no state, so every call
 * allocates and paints a new bitmap.
 */
package com.tormelin.bookread.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.tormelin.bookread.BookReadContext;
import com.tormelin.bookread.setting.ReadSettings;

/**
 * The page background of the current reading scheme, as a bitmap of the screen's size.
 */
public class PageStyle {
    private static PageStyle instance;

    public static synchronized PageStyle getInstance() {
        if (instance == null) {
            instance = new PageStyle();
        }
        return instance;
    }

    public Bitmap getBackgroundBitmap() {
        int width = BookReadContext.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = BookReadContext.getContext().getResources().getDisplayMetrics().heightPixels;
        // Bitmap.createBitmap throws on a zero dimension, so each side is at least 1 pixel;
        // RGB_565 stores no alpha.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.RGB_565);
        Drawable drawable = ReadSettings.getInstance().getBackgroundDrawable(BookReadContext.getContext());
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}

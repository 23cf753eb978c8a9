/*
 * Callback pair for bitmap loading: one call when loading begins, then one with the resulting
 * Bitmap.
 */
package com.tormelin.apilib.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onStart();
    void onBitmapReady(Bitmap bitmap);
}

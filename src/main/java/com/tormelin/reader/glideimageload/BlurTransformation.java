/*
 * Glide bitmap transformation that blurs each decoded bitmap with BlurUtils, using a radius fixed
 * when the instance is built, and returns the blurred bitmap as the result.
 */
package com.tormelin.reader.glideimageload;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tormelin.common.bitmaps.BlurUtils;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    /**
     * Set once in the constructor; each transform call passes it unchanged to BlurUtils.blur.
     */
    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = BlurUtils.blur(toTransform, radius, false);

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}

/*
 * Glide bitmap transformation that keeps a band at the top of the bitmap whose height is the
 * bitmap's width times a fixed ratio, cut with BitmapCropper from the top-left corner.
 */
package com.tormelin.reader.glideimageload;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tormelin.common.bitmaps.BitmapCropper;

import java.security.MessageDigest;

/**
 * Crops the top of the bitmap to a height of width * ratio.
 */
public class CropHeightTransformation extends BitmapTransformation {

    float ratio;

    public CropHeightTransformation(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // Height comes from the source width alone: width 300 with ratio 0.5 gives 150.0, and the
        // int cast below truncates, so 0.3 × 301 = 90.3 keeps 90 rows.
        float h = toTransform.getWidth() * ratio;

        BitmapCropper cropUtils = new BitmapCropper(0, 0, toTransform.getWidth(), (int) h);

        return cropUtils.crop(toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}

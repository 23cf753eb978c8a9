/*
 * Declares fetching images by URL into an ImageView or a view background, with optional
 * placeholder and error resources, resizing, blur or a custom transform, plus a callback-based
 * Bitmap fetch.
 */
package com.tormelin.apilib.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public interface ImageLoader {
    void pullForImageView(String url, ImageView view);
    void pullForImageView(String url, int defaultImage, ImageView view);
    void pullForImageView(String url, int defaultImage, int errorImage, int newLayoutWidth, int newLayoutHeight, ImageView view);
    void pullForImageView(String url, ImageView view, DrawableTransform transform);
    void pullForViewBgWithBlur(String url, int blurRadius, View view);
    void getBitmap(Context context, String url, BitmapCallback callback);

    /**
     * Hook that receives the loaded Drawable and returns the Drawable to use in its place.
     */
    interface DrawableTransform {
        Drawable transform(Drawable drawable);
    }
}

/*
 * Lazily creates one GlideLoader on the first getImageLoader call and hands the same instance to
 * every later caller.
 */
package com.tormelin.commonlib.image;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.reader.glideimageload.GlideLoader;

public class ImageLoaderHolder {
    private static ImageLoader imageLoader;

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new GlideLoader();
        }
        return imageLoader;
    }
}

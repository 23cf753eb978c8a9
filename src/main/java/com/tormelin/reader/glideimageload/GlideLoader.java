/*
 * Glide-backed ImageLoader: each pullFor method first cancels the view's earlier request, then
 * starts a new load into the view or into a custom target, and it prints and swallows exceptions
 * thrown while starting the load. getBitmap decodes a bitmap by blocking on a Glide future in a
 * pooled background thread and hands the result to the callback on the main thread.
 */
package com.tormelin.reader.glideimageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tormelin.apilib.image.BitmapCallback;
import com.tormelin.apilib.image.ImageLoader;

import java.util.concurrent.ExecutionException;

public class GlideLoader implements ImageLoader {


    @Override
    public void pullForImageView(String url, final ImageView imageView, final DrawableTransform transform) {
        try {
            // Clearing first stops an earlier request for this view from finishing later and
            // replacing the new image.
            Glide.with(imageView).clear(imageView);
            if (transform != null) {
                // A custom target lets the drawable pass through transform before it reaches the
                // view.
                ViewTarget<ImageView, Drawable> target = new ViewTarget<ImageView, Drawable>(imageView) {

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(transform.transform(drawable));
                    }
                };
                Glide.with(imageView).load(url).into(target);
            } else {
                Glide.with(imageView).load(url).into(imageView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void pullForImageView(String url, ImageView imageView) {
        try {
            Glide.with(imageView).clear(imageView);
            Glide.with(imageView).load(url).into(imageView);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pullForImageView(String url, int defaultDrawable, ImageView imageView) {
        try {
            Glide.with(imageView).clear(imageView);
            // The same resource id is handed to both placeholder and error.
            Glide.with(imageView).load(url).placeholder(defaultDrawable).error(defaultDrawable).into(imageView);
        } catch (Exception e) {
            // Catches only Exception, so Errors escape here, unlike the Throwable catch in the two
            // variants above.
            e.printStackTrace();
        }
    }

    @Override
    public void pullForImageView(String url, int defaultDrawable, int w, int h, int from, ImageView imageView) {
        try {
            Glide.with(imageView).clear(imageView);
            // override fixes the decode size at w by h instead of measuring the view.
            Glide.with(imageView).load(url).placeholder(defaultDrawable).error(defaultDrawable).override(w, h).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pullForViewBgWithBlur(String url, int size, final View view) {
        try {
            Glide.with(view).clear(view);
            ViewTarget<View, Drawable> target = new ViewTarget<View, Drawable>(view) {

                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    // The result goes into the view's background, not into image content, so any
                    // View type can be used.
                    view.setBackgroundDrawable(drawable);
                }
            };
            // Transformations run in order: the crop keeps the top width × 0.5714286 rows, so a
            // 700-wide image keeps 400 rows, and only that band is blurred with radius size.
            Glide.with(view).load(url).transform(new CropHeightTransformation(0.5714286F), new BlurTransformation(size)).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getBitmap(final Context context, final String path, final BitmapCallback bitmapCallback) {
        // THREAD_POOL_EXECUTOR lets several getBitmap calls run in parallel instead of queuing on
        // AsyncTask's serial default executor.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                deliverResult(bitmap);
            }

            protected Bitmap loadBitmap(Void... params) {
                try {
                    // submit().get() blocks this worker thread until Glide finishes decoding,
                    // which is why it runs inside doInBackground.
                    return Glide.with(context).asBitmap().load(path).submit().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Any failure or interruption ends here with a null result.
                return null;
            }

            protected void deliverResult(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmapCallback != null) {

                    // A null bitmap is reported through onStart and a non-null one through
                    // onBitmapReady; with a null callback the result is dropped.
                    if (bitmap != null) {
                        bitmapCallback.onBitmapReady(bitmap);
                    } else {
                        bitmapCallback.onStart();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

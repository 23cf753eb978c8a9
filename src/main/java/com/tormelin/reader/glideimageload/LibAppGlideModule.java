/*
 * Glide module that, when Glide registers its components, routes network URL loads through an
 * OkHttp client built by OkHttpClientFactory.
 */
package com.tormelin.reader.glideimageload;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class LibAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
        OkHttpClient okHttpClient = OkHttpClientFactory.createClient();
        // A null client leaves Glide's default GlideUrl loader in place; otherwise replace drops
        // the existing GlideUrl-to-InputStream loaders in favour of the OkHttp one.
        if (okHttpClient != null) {
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
        }
    }
}

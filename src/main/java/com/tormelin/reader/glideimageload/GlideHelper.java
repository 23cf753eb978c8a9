/*
 * Static entry points to the Glide singleton: photo cache directories, the Glide instance,
 * test-only setup and teardown, and RequestManager lookups typed as GlideRequestManager. Lookups
 * go through Glide.with, whose argument (context, activity, fragment or view) decides which
 * lifecycle the requests follow. initGlide and initGlideWithConfig replace the singleton, and
 * tearDownGlide discards it so that a later Glide.get builds a fresh one.
 */
package com.tormelin.reader.glideimageload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideHelper {
    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private GlideHelper() {
    }

    /**
     * 获取图片缓存目录
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // Annotated nullable, so callers must handle a missing directory.
        return Glide.getPhotoCacheDir(context);
    }


    /**
     * 获取指定名称的图片缓存目录
     */
    @Nullable
    public static File getPhotoCacheDirNamed(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * 获取Glide实例
     */
    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    @Deprecated
    public static void initGlide(Glide glide) {
        Glide.init(glide);
    }


    /**
     * 使用指定配置初始化Glide
     */
    @VisibleForTesting
    @SuppressLint({"VisibleForTests"})
    public static void initGlideWithConfig(@NonNull Context context, @NonNull GlideBuilder config) {
        Glide.init(context, config);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDownGlide() {
        Glide.tearDown();
    }

    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull Context context) {
        // The cast throws ClassCastException unless the manager Glide returns is a
        // GlideRequestManager; every overload below relies on the same cast.
        return (GlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull FragmentActivity fragmentActivity) {
        return (GlideRequestManager) Glide.with(fragmentActivity);
    }

    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    @Deprecated
    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull android.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull View view) {
        // For a View, Glide ties the requests to the fragment or activity that holds that view.
        return (GlideRequestManager) Glide.with(view);
    }
}

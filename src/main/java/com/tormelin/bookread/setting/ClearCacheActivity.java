/*
 * Shows a dialog-style screen with the cache size and, on confirmation, calls
 * LocalViewCacheStore.clearAll on a background thread. Cache directories come from the cachePath
 * string array resource, and getCachePaths turns them into full paths for both the clear thread
 * and scanCache to consume front to back. createCacheFilter builds a FileFilter that decides, per
 * file under one of those directories, whether it counts as cache, while leaving out the open book
 * and its NDE companion files. The counters and pathCache are static, so every instance and caller
 * shares them; pathCache is recreated by createCacheMap and dropped by releaseCacheMap around each
 * pass.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.storage.StoragePaths;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @Function: 清除缓存
 */
public class ClearCacheActivity extends Activity {
    /**
     * Shared by all callers; scanCache resets it to zero, and onCreate shows whatever value it
     * holds when the screen opens.
     */
    public static long cacheSize = 0;
    /**
     * Reset to zero together with cacheSize at the start of scanCache.
     */
    public static long cacheFileCount = 0;
    private TextView okButton;
    private TextView cancelButton;
    private String absolutePath;
    private String realPath;
    /**
     * Static, so one map is shared by every pass; it is non-null only between createCacheMap and
     * releaseCacheMap.
     */
    private static HashMap<String, String> pathCache;
    /**
     * Scratch holder used inside the filter only to get a book path's parent directory, and set
     * back to null right after.
     */
    private static File tempFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cache_clear);
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Makes the window 85% of the display width, truncated to whole pixels, for example 918 px
        // on a 1080 px display.
        lp.width = (int) (display.getWidth() * 0.85f); // 设置宽度
        this.getWindow().setAttributes(lp);
        // A missing extra leaves the field null, which the filter treats the same as an empty
        // path.
        this.absolutePath = this.getIntent().getStringExtra("absolutePath");
        this.realPath = this.getIntent().getStringExtra("real_path");

        okButton = (TextView) this
                .findViewById(R.id.btn_clear_ok);
        okButton.setOnClickListener(clickListener);
        this.findViewById(R.id.btn_clear_cancle).setOnClickListener(clickListener);
        cancelButton = (TextView) this
                .findViewById(R.id.btn_pg_cancel);
        cancelButton.setOnClickListener(clickListener);
        // The notice text is filled from the static cacheSize, formatted for display.
        String msg = String.format(getString(R.string.tv_clear_notice), UiUtils
                .formatFileSize(cacheSize));
        TextView clear_notice_tv = (TextView) this
                .findViewById(R.id.tv_clear_notice);
        clear_notice_tv.setText(msg);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_clear_ok:
                    // Swaps the notice panel for the progress panel before the work starts, so the
                    // user sees progress while the thread runs.
                    LinearLayout layout = findViewById(R.id.layout_clear_notice);
                    layout.setVisibility(View.INVISIBLE);
                    layout = findViewById(R.id.layout_clear_pg);
                    layout.setVisibility(View.VISIBLE);
                    // Focus moves to the progress panel's cancel button once that panel is
                    // visible.
                    if (cancelButton != null) {
                        cancelButton.requestFocus();
                        cancelButton.requestFocusFromTouch();
                    }
                    // Clearing runs on a new thread so the UI thread is not blocked; nothing
                    // inside the thread touches views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LocalViewCacheStore.clearAll();
                            LinkedList<String> cachePaths = ClearCacheActivity
                                    .getCachePaths();
                            // Consumes the list front to back; null entries are skipped, and each
                            // remaining path gets a fresh pathCache that is dropped again before
                            // the next one.
                            while (!cachePaths.isEmpty()) {
                                String tmpPath = cachePaths.removeFirst();
                                if (tmpPath == null)
                                    continue;
                                createCacheMap();
                                releaseCacheMap();
                            }
                        }

                    }).start();
                    break;
                // The progress panel's cancel button has no action of its own beyond the click
                // tracking below.
                case R.id.btn_pg_cancel:
                    break;
                case R.id.btn_clear_cancle:
                    // Cancel on the notice panel closes the screen without clearing anything.
                    finish();
                    break;
                default:
                    break;
            }
            // Runs for every click, whichever branch was taken.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 创建缓存列表 初始化1024条缓存项目
     */
    private static void createCacheMap() {
        try {
            // Replaces any existing map with a new empty one of initial capacity 1024; if creation
            // throws, the error is logged and pathCache keeps its old value.
            pathCache = new HashMap<String, String>(1024);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 释放缓存列表
     */
    private static void releaseCacheMap() {
        pathCache = null;
    }

    /**
     * Reads the cachePath array through the application context from LocalViewCacheManager and
     * returns a fresh list in array order, so each caller can empty its own copy with removeFirst.
     */
    public static LinkedList<String> getCachePaths() {
        LinkedList<String> list = new LinkedList<String>();
        String[] cachePaths = LocalViewCacheManager.getContext().getResources()
                .getStringArray(R.array.cachePath);
        for (int i = 0; i < cachePaths.length; i++) {
            String path = StoragePaths.getFullPath(cachePaths[i]);
            list.add(path);
        }
        return list;
    }

    @SuppressWarnings("unused")
    private void placeholder() {
    }

    /**
     * Zeroes both counters, then walks the configured cache paths with pathCache created for the
     * length of the walk, skipping entries StringUtil treats as empty.
     */
    public static void scanCache(final String absolutePath, final String realPath) {
        cacheSize = 0;
        cacheFileCount = 0;
        LinkedList<String> cachePaths = getCachePaths();
        createCacheMap();

        while (!cachePaths.isEmpty()) {
            String tmpPath = cachePaths.removeFirst();
            if (StringUtil.isEmpty(tmpPath))
                continue;
            new File(tmpPath);
        }
        releaseCacheMap();
    }

    /**
     * Returns a filter for files under dirPath where true selects a file as cache and false leaves
     * it out. The open book's own file is left out first, then its companion files beside it;
     * after that the answer depends on which cachePath entry dirPath ends with.
     */
    public static FileFilter createCacheFilter(final String dirPath,
                                               final String absolutePath, final String realPath) {
        // Read once when the filter is made, so every accept call compares against the same array.
        final String[] cachePaths = LocalViewCacheManager.getContext()
                .getResources().getStringArray(R.array.cachePath);
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname == null)
                    return false;
                // The open book itself is never selected; realPath has doubled slashes collapsed
                // first, e.g. /sdcard//books/a.txt is compared as /sdcard/books/a.txt.
                if ((!TextUtils.isEmpty(absolutePath) && absolutePath
                        .equals(pathname.getAbsolutePath()))
                        || (!TextUtils.isEmpty(realPath) && realPath
                        .replace("//", "/").equals(
                                pathname.getAbsolutePath())))
                    return false;
                // The companion-file check applies only to existing regular files and only when at
                // least one book path is known.
                if (pathname.exists()
                        && pathname.isFile()
                        && (!TextUtils.isEmpty(absolutePath) || !TextUtils
                        .isEmpty(realPath))) {
                    String tmpDir = null;
                    // absolutePath wins when both are set; its parent directory is the one where
                    // companion files are looked for.
                    if (!TextUtils.isEmpty(absolutePath)) {
                        tempFile = new File(absolutePath);
                        tmpDir = tempFile.getParent();
                        tempFile = null;
                    } else if (!TextUtils.isEmpty(realPath)) {
                        tempFile = new File(realPath.replace("//", "/"));
                        tmpDir = tempFile.getParent();
                        tempFile = null;
                    }

                    // Beside the open book, a file named NDE or one starting with the book path
                    // with .txt turned into .NDE is kept. Each of absolutePath and realPath is
                    // compared only when it is non-null.
                    if (tmpDir != null
                            && tmpDir.equals(pathname.getParent())
                            && (pathname.getName().equals("NDE")
                            || (absolutePath != null && pathname.getAbsolutePath()
                            .startsWith(
                                    absolutePath.replace(".txt",
                                            ".NDE")))
                            || (realPath != null && pathname
                            .getAbsolutePath()
                            .startsWith(
                                    realPath.replace("//", "/")
                                            .replace(".txt", ".NDE")))))
                        return false;
                }
                // First cachePath entry: everything is selected except the colorscheme, magazineAd
                // and backup directories and any .apk or .so file; the extension test is
                // case-insensitive, so Lib.SO is left out too.
                if (cachePaths.length > 0 && dirPath.endsWith(cachePaths[0])) {
                    if (pathname.isDirectory()
                            && (pathname.getAbsolutePath().endsWith(
                            "/colorscheme")
                            || pathname.getAbsolutePath().endsWith(
                            "/magazineAd") || pathname
                            .getAbsolutePath().endsWith("/backup")))
                        return false;
                    if (pathname.isFile()
                            && pathname.getAbsolutePath().toLowerCase()
                            .endsWith(".apk"))
                        return false;
                    if (pathname.isFile()
                            && pathname.getAbsolutePath().toLowerCase()
                            .endsWith(".so"))
                        return false;
                    return true;
                } else if (cachePaths.length > 2
                        && dirPath.endsWith(cachePaths[2])) {
                    // Third entry: everything is selected except a file ending in /default.jpg.
                    if (pathname.getAbsolutePath().endsWith("/default.jpg"))
                        return false;
                    return true;
                } else if (cachePaths.length > 3
                        && dirPath.endsWith(cachePaths[3])) {
                    // Fourth and fifth entries select every file and directory.
                    return true;
                } else if (cachePaths.length > 4
                        && dirPath.endsWith(cachePaths[4])) {
                    return true;
                } else {
                    // A dirPath that matches only the second entry, or no entry at all, selects
                    // nothing.
                    return false;
                }
            }
        };
    }

}

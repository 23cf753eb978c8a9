/*
 * Every public method ends in resumeRequests, which resumes paused requests on Glide's
 * application-level RequestManager; the other names are aliases of it.
 */
package com.tormelin.reader.image;

import com.bumptech.glide.Glide;
import com.tormelin.commonlib.AppConfig;

/**
 * Called by the scrolling lists when they scroll or settle, so that image requests paused by Glide
 * go on for the views that came into sight.
 */
public class ImageLoadHelper {

    public static void resumeRequests() {
        // Until AppConfig.appContext is set, calls do nothing instead of failing.
        if (AppConfig.appContext != null) {
            Glide.with(AppConfig.appContext).resumeRequests();
        }
    }

    public static void refresh() {
        resumeRequests();
    }

    public static void handleScroll() {
        resumeRequests();
    }

    public static void onListScrollChanged() {
        resumeRequests();
    }

    public static void resumeLoading() {
        resumeRequests();
    }
}

/*
 * Adds a density query parameter to URLs and reads it back as an int.
 */
package com.tormelin.commonlib.utils;

import android.text.TextUtils;

public class UrlDensityUtils {
    public static final String DENSITY_KEY = "density=";
    public static final String QUERY_START = "?";
    public static final String PARAM_SEPARATOR = "&";

    /**
     * Append density parameter to URL (default 480)
     */
    public static String appendDensity(String url) {
        // Uses 480 when no density is given.
        return appendDensity(url, 480);
    }

    /**
     * Append density parameter to URL
     */
    public static String appendDensity(String url, int density) {
        if (TextUtils.isEmpty(url)) return url;

        // Skip if density already exists
        if (url.contains(DENSITY_KEY)) return url;

        StringBuilder builder = new StringBuilder(url);
        // The separator depends on whether "?" appears anywhere, e.g. "a/b" becomes
        // "a/b?density=480" and "a/b?x=1" becomes "a/b?x=1&density=480".
        if (url.contains(QUERY_START)) {
            builder.append(PARAM_SEPARATOR);
        } else {
            builder.append(QUERY_START);
        }
        builder.append(DENSITY_KEY).append(density);
        return builder.toString();
    }

    /**
     *  Parse density value from URL parameter
     */
    public static int parseDensity(String url) {
        // Takes the text after the first "density=" up to the next "&", e.g. "a?density=320&x=1"
        // gives 320. A missing key or a non-numeric value gives 0, while a null url throws
        // NullPointerException.
        int density = 0;
        if (url.contains(DENSITY_KEY)) {
            try {
                String substring = url.substring(url.indexOf(DENSITY_KEY) + DENSITY_KEY.length());
                int i = substring.indexOf(PARAM_SEPARATOR);
                if (i > -1) {
                    substring = substring.substring(0, i);
                }
                density = Integer.valueOf(substring);
            } catch (Throwable e) {}
        }
        return density;
    }
}

/*
 * Holds, as a constant, the drawable resource name that the chapter-refresh menu icon is looked up
 * by.
 */
package com.tormelin.bookread.common;

/**
 * Names of themed drawables (looked up by name for day and night) used by the reader's menus.
 */
public class ReaderThemeDrawableNames {
    public static final String iconChapterRefresh = "text_top_refresh_selector";
}

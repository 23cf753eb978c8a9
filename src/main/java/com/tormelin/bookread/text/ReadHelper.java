package com.tormelin.bookread.text;

import android.app.Activity;

import com.tormelin.bookread.buy.ChapterBuyViewModel;

/**
 * Small helpers of the reader about chapter files and purchases.
 */
public class ReadHelper {

    /** Buys the chapter at chapterIndex of the book (the purchase rules are the view model's). */
    public static void buyChapter(String bookId, int chapterIndex, ChapterBuyViewModel viewModel, Activity activity) {
        if (viewModel != null) {
            viewModel.loadChapterWithRetry(chapterIndex);
        }
    }
}

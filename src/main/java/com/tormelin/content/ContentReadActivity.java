/*
 * Shows a book's chapter list in a BookChapterController and closes once the controller reports a
 * chosen chapter. The two launchers differ in how they identify the book: start passes the book
 * id, while startForResult passes the current chapter file, and onCreate extracts the id from that
 * path. When the reader opens this screen, the chosen chapter's file path goes back as the result.
 */
package com.tormelin.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.BookChapterController;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.reader.ReadPage;

/**
 * 目录: the table of contents of a book on its own screen (the book detail page opens it when it has
 * no drawer, the reader opens it for a result). Tapping a chapter downloads it and opens it in the
 * reader; the screen then closes.
 */
public class ContentReadActivity extends BaseActivity {
    public static final String EXTRA_CHAPTER_INDEX = "chapterIndex";
    public static final String EXTRA_BOOK_ID = "bookId";
    /**
     * Used both for the incoming chapter file path and for the path returned to the reader.
     */
    public static final String EXTRA_PATH = "absolutePath";
    public static final String EXTRA_BOOK_NAME = "bookName";
    public static final String EXTRA_AUTHOR = "author";
    public static final String EXTRA_COVER = "cover";
    public static final String EXTRA_FROM_READER = "fromReader";

    private BookChapterController chapterController;

    /**
     * Sends no path or reader flag; if the book id is null, onCreate loads the saved chapter
     * instead.
     */
    public static void start(Activity activity, int chapterIndex, String bookId, String bookName, String author, String cover) {
        Intent intent = new Intent(activity, ContentReadActivity.class);
        intent.putExtra(EXTRA_CHAPTER_INDEX, chapterIndex);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_AUTHOR, author);
        intent.putExtra(EXTRA_COVER, cover);
        activity.startActivity(intent);
    }

    /**
     * Opened by the reader: path is the chapter file being read, from which the book id is taken
     * when the reader has it in its path (…/download/&lt;bookId&gt;/…).
     */
    public static void startForResult(Activity activity, int requestCode, int chapterIndex, String path,
                                      String bookName, String author, String cover, boolean fromReader) {
        Intent intent = new Intent(activity, ContentReadActivity.class);
        intent.putExtra(EXTRA_CHAPTER_INDEX, chapterIndex);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_AUTHOR, author);
        intent.putExtra(EXTRA_COVER, cover);
        intent.putExtra(EXTRA_FROM_READER, fromReader);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.book_category, null);
        setContentView(contentView);
        // Read once here and captured by the listener, because a result is set only for the
        // reader.
        final boolean fromReader = getIntent().getBooleanExtra(EXTRA_FROM_READER, false);
        chapterController = new BookChapterController(this, contentView, new BookChapterController.ChapterListener() {
            @Override
            public void onChapterChanged(ReadPage page) {
                // Without the reader flag no result is set, so a caller that used startForResult
                // gets RESULT_CANCELED.
                if (fromReader) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, page.filePath));
                }
                finish();
            }
        });
        String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        // The id extra takes priority, and the path is searched only when it is absent; with
        // neither, the controller loads its saved chapter.
        if (bookId == null) {
            bookId = bookIdFromPath(getIntent().getStringExtra(EXTRA_PATH));
        }
        if (bookId != null) {
            // A missing index defaults to the first chapter, 0.
            chapterController.loadChapterAt(bookId, getIntent().getIntExtra(EXTRA_CHAPTER_INDEX, 0));
        } else {
            chapterController.loadSavedChapter();
        }
    }

    /**
     * Returns the segment right after the first one named download; for example,
     * /sdcard/x/download/123/5.txt gives 123, and a path with no such segment, or ending in it,
     * gives null.
     */
    private static String bookIdFromPath(String path) {
        if (path == null) return null;
        String[] parts = path.split("/");
        for (int i = 0; i + 1 < parts.length; i++) {
            if ("download".equals(parts[i])) {
                return parts[i + 1];
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if onCreate did not get as far as creating it.
        if (chapterController != null) {
            chapterController.release();
        }
    }
}

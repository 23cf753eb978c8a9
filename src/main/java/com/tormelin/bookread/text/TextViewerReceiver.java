/*
 * Links reader components to TextViewerActivity through in-app broadcasts. Static send methods
 * build intents for seven package-prefixed actions and deliver them only within this app, and
 * onReceive passes each action to an activity method. register creates one receiver per activity,
 * registers it for all seven actions and stores it in activeReceivers under the activity's
 * hashCode. unregister looks it up by the same key and removes it. Every registered activity gets
 * each broadcast, so two open reader screens both react.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;

import com.tormelin.beandata.note.Response_31002;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.note.NoteCache;
import com.tormelin.bookread.text.readfile.BookChapterInfo;

public class TextViewerReceiver extends BroadcastReceiver {
    /**
     * This is evaluated at class load, so LocalViewCacheManager.getContext() must already return a
     * context when any member of this class is first used.
     */
    private static final String PACKAGE_NAME = LocalViewCacheManager.getContext().getPackageName();

    // 跳转
    public static final String ACTION_JUMP = PACKAGE_NAME + ".text.read.jump";
    // 刷新
    public static final String ACTION_INVALIDATE = PACKAGE_NAME + ".text.read.invalidate";
    // 重排
    public static final String ACTION_REQUEST_LAYOUT = PACKAGE_NAME + ".text.read.requestLayout";
    //章节锁
    public static final String ACTION_LOCK_CHAPTER = PACKAGE_NAME + ".text.read.lock.chapter";
    //章节锁重新加载
    public static final String ACTION_LOCK_CHAPTER_RELOAD = PACKAGE_NAME + ".text.read.lock.chapter_reload";
    //章末激励成功后通知刷新
    public static final String ACTION_CHAPTER_REWARD = PACKAGE_NAME + ".text.read.chapter.reward";
    //段落评论
    public static final String ACTION_PARAGRAPH_COMMENT = PACKAGE_NAME + ".text.read.paragraph.comment";

    public static final String EXTRA_ACTION = "ND_ACTION";
    public static final String EXTRA_CHAPTER_INFO = "BOOK_CHAPTER_INFO";
    /**
     * onReceive reads this with a default of 0, so a reload sent without the extra asks for
     * refresh type 0.
     */
    public static final String EXTRA_REFRESH_TYPE = "REFRESH_TYPE";
    private static final String EXTRA_COMMENT_RECT = "commentReact";
    private static final String EXTRA_PARA_ID = "para_id_of_chapter";
    private static final String EXTRA_PARA_INDEX = "para_index_of_chapter";
    private static final String EXTRA_BOOK_ID = "para_book_id";
    private static final String EXTRA_PARA_DATA = "para_data_in_chapter";
    private static final String EXTRA_PARA_CONTENT = "para_content_in_chapter";

    private TextViewerActivity activity;

    public TextViewerReceiver(TextViewerActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("all")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // For a receiver registered through register, the filter admits only the seven actions, so
        // action is one of them here.
        if (action.equals(ACTION_JUMP)) {
            String jumpAction = intent.getStringExtra(EXTRA_ACTION);
        } else if (action.equals(ACTION_INVALIDATE)) {
            activity.refreshTextView();
        } else if (action.equals(ACTION_REQUEST_LAYOUT)) {
            activity.loadTextSafe();
        } else if (action.equals(ACTION_LOCK_CHAPTER)) {
            // A missing chapter info extra is ignored.
            BookChapterInfo chapterInfo = (BookChapterInfo) intent.getSerializableExtra(EXTRA_CHAPTER_INFO);
            if (chapterInfo != null) {
                activity.onChapterInfoLoaded(chapterInfo);
            }
        } else if (action.equals(ACTION_LOCK_CHAPTER_RELOAD)) {
            // sendChapterLockReload sends no extra and so asks for type 0, while sendRefresh
            // passes its own value on the same action.
            int refreshType = intent.getIntExtra(EXTRA_REFRESH_TYPE, 0);
            activity.sendPageMessage(refreshType);
        } else if (action.equals(ACTION_CHAPTER_REWARD)) {
            activity.sendRefreshMessage();
        } else if (action.equals(ACTION_PARAGRAPH_COMMENT)) {
            Rect startPos = (Rect) intent.getParcelableExtra(EXTRA_COMMENT_RECT);
            String paragraphId = intent.getStringExtra(EXTRA_PARA_ID);
            String paraContent = intent.getStringExtra(EXTRA_PARA_CONTENT);
            String bookId = intent.getStringExtra(EXTRA_BOOK_ID);
            int paraIndex = intent.getIntExtra(EXTRA_PARA_INDEX, 0);
            // Looks up the paragraph's note by book id, paragraph id and index. The note goes to
            // the popup along with the anchor Rect and the paragraph text.
            Response_31002.Response_31002_Item item = NoteCache.getItem(bookId, paragraphId, paraIndex);

            activity.showNotePopup(paragraphId, item, startPos, paraContent);
        }
    }


    private static void broadcast(Intent intent) {
        Context context = LocalViewCacheManager.getContext();
        // setPackage limits delivery to this app's receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendJump(String action) {
        Intent intent = new Intent(ACTION_JUMP);
        intent.putExtra(EXTRA_ACTION, action);
        broadcast(intent);
    }

    /**
     * Makes every registered reader call refreshTextView; sendRequestLayout leads to loadTextSafe
     * instead.
     */
    public static void sendInvalidate() {
        Intent intent = new Intent(ACTION_INVALIDATE);
        broadcast(intent);
    }

    /**
     * Call register once per activity. A second call for the same activity overwrites the stored
     * receiver, and unregister then removes only the newer one.
     */
    static SparseArray<TextViewerReceiver> activeReceivers = new SparseArray<>();

    public static void register(TextViewerActivity textViewerActivity) {
        TextViewerReceiver receiver = new TextViewerReceiver(textViewerActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_JUMP);
        intentFilter.addAction(ACTION_INVALIDATE);
        intentFilter.addAction(ACTION_REQUEST_LAYOUT);
        intentFilter.addAction(ACTION_LOCK_CHAPTER);
        intentFilter.addAction(ACTION_LOCK_CHAPTER_RELOAD);
        intentFilter.addAction(ACTION_CHAPTER_REWARD);
        intentFilter.addAction(ACTION_PARAGRAPH_COMMENT);
        // From API 33 the export flag can be given, and RECEIVER_NOT_EXPORTED keeps other apps
        // from sending these actions to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            textViewerActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            textViewerActivity.registerReceiver(receiver, intentFilter);
        }
        int code = textViewerActivity.hashCode();
        activeReceivers.put(code, receiver);
    }

    public static void unregister(TextViewerActivity textViewerActivity) {
        int code = textViewerActivity.hashCode();
        TextViewerReceiver receiver = activeReceivers.get(code);
        // Does nothing when no receiver is stored for this activity, for example after a second
        // unregister.
        if (receiver != null) {
            textViewerActivity.unregisterReceiver(receiver);
            activeReceivers.delete(code);
        }
    }

    public static void sendChapterLock(BookChapterInfo bookChapterInfo) {
        Intent intent = new Intent(ACTION_LOCK_CHAPTER);
        intent.putExtra(EXTRA_CHAPTER_INFO, bookChapterInfo);
        broadcast(intent);
    }

    public static void sendChapterLockReload() {
        Intent intent = new Intent(ACTION_LOCK_CHAPTER_RELOAD);
        broadcast(intent);
    }

    /**
     * This shares the reload action with sendChapterLockReload; only the refresh type extra
     * differs.
     */
    public static void sendRefresh(int refreshType) {
        Intent intent = new Intent(ACTION_LOCK_CHAPTER_RELOAD);
        intent.putExtra(EXTRA_REFRESH_TYPE, refreshType);
        broadcast(intent);
    }

    public static void sendChapterReward() {
        Intent intent = new Intent(ACTION_CHAPTER_REWARD);
        broadcast(intent);
    }

    /**
     * Rect is Parcelable, so the anchor position travels in the intent. onReceive reads each extra
     * back with the same keys.
     */
    public static void sendParagraphComment(Rect startPos, String parId, String paraText, String bookId, int paraIndex) {
        Intent intent = new Intent(ACTION_PARAGRAPH_COMMENT);
        intent.putExtra(EXTRA_COMMENT_RECT, startPos);
        intent.putExtra(EXTRA_PARA_ID, parId);
        intent.putExtra(EXTRA_PARA_CONTENT, paraText);
        intent.putExtra(EXTRA_PARA_INDEX, paraIndex);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        broadcast(intent);
    }

    public static void sendRequestLayout() {
        Intent intent = new Intent(ACTION_REQUEST_LAYOUT);
        broadcast(intent);
    }

}

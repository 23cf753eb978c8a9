/*
 * Checks BookCache and TalkCache against SQLite under Robolectric. Each test clears BookCache's
 * singleton by reflection, so the next getInstance opens the database afresh. Loads, saves and
 * counts report through Callback, and await idles the main looper until a value arrives. One test
 * writes a version-2 book.db by hand first, so opening it has to run the migrations. Another fills
 * a per-id TalkCache and counts unread messages.
 */
package com.tormelin.commonlib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.cache.TalkCache;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.db.entry.TalkEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** The local databases: reading progress in book.db (and its migrations), messages in talk_<id>.db. */
@RunWith(RobolectricTestRunner.class)
public class BookCacheTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConfig.appContext = context;
        // BookCache is a process singleton; each test opens its own database file.
        Field instance = BookCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the private static field set to null, the next getInstance builds a new BookCache,
        // so no handle from an earlier test carries over.
        instance.set(null, null);
    }

    /** Runs the main looper until the background task has delivered its callback. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Up to 500 rounds of idle plus 10 ms, about 5 s; returns null if the callback never
        // fires.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private ReadEntry load(String bookId) throws InterruptedException {
        final AtomicReference<ReadEntry> ref = new AtomicReference<>();
        BookCache.getInstance().loadEntry(bookId, new Callback<ReadEntry>() {
            @Override
            public void onResult(ReadEntry entry) {
                // A missing row becomes an empty ReadEntry, because await treats null as "not
                // delivered yet" and would otherwise spin until its timeout.
                ref.set(entry != null ? entry : new ReadEntry());
            }
        });
        return await(ref);
    }

    /** Saves run on a shared pool, so the row is read until the save has landed. */
    private ReadEntry loadWithProgress(String bookId, int progress) throws InterruptedException {
        ReadEntry entry = load(bookId);
        // Rereads up to 100 times, 20 ms apart, until the stored progress matches. It returns the
        // last read even if it never matches, so the caller's assertion reports the failure.
        for (int i = 0; i < 100 && entry.progress != progress; i++) {
            Thread.sleep(20);
            entry = load(bookId);
        }
        return entry;
    }

    @Test
    public void readingProgressIsStoredAndReadBack() throws Exception {
        ReadEntry entry = new ReadEntry();
        entry.key = "1001";
        entry.progress = 7;
        entry.bookName = "Chapter 8";
        // saveEntry returns before the write lands, so the check goes through loadWithProgress,
        // not a single load.
        BookCache.getInstance().saveEntry(entry);
        assertEquals(7, loadWithProgress("1001", 7).progress);

        // Saving the same key again overwrites the row: progress becomes 9 and bookName is kept.
        entry.progress = 9;
        BookCache.getInstance().saveEntry(entry);
        ReadEntry again = loadWithProgress("1001", 9);
        assertEquals(9, again.progress);
        assertEquals("Chapter 8", again.bookName);
    }

    @Test
    public void databaseAtVersion2IsMigratedTo5() throws Exception {
        // The file is created at the path BookCache opens, before the cleared singleton is
        // rebuilt, so the first load finds this old schema.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("book.db"), null);
        db.execSQL("CREATE TABLE `user` (`account` TEXT, `userId` INTEGER NOT NULL, `nickName` TEXT, `sex` INTEGER NOT NULL, `money` TEXT, `giftMoney` TEXT, `userHeadImg` TEXT, `payUrl` TEXT, `vipLv` INTEGER NOT NULL, `acc` INTEGER NOT NULL, `isAutoAccount` INTEGER NOT NULL, `province` TEXT, `city` TEXT, `eMail` TEXT, `expLv` INTEGER NOT NULL, `phone` TEXT, `lastUpdateTime` INTEGER, `singed` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        db.execSQL("CREATE TABLE `read` (`bookId` TEXT NOT NULL, `chapterIndex` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `chapterName` TEXT, `filePath` TEXT, `chapterId` TEXT, `lastUpdateTime` INTEGER, PRIMARY KEY(`bookId`))");
        // One old-format row: bookId 2002, chapterIndex 4, offset 120, with a chapterName.
        db.execSQL("INSERT INTO `read` (bookId, chapterIndex, offset, chapterName) VALUES (?, ?, ?, ?)", new Object[]{"2002", 4, 120, "Chapter 5"});
        // Version 2 means opening the file in load has to upgrade it step by step to version 5.
        db.setVersion(2);
        db.close();

        ReadEntry entry = load("2002");
        // The old columns are expected on ReadEntry as bookId to key, chapterIndex to progress and
        // offset to updateTime, with isEnd starting false.
        assertEquals("2002", entry.key);
        assertEquals(4, entry.progress);
        assertEquals(120, entry.updateTime);
        assertFalse(entry.isEnd);
    }

    @Test
    public void talkMessagesAreStoredAndUnreadCounted() throws Exception {
        TalkCache cache = new TalkCache("42");
        TalkEntry read = message("7", true);
        TalkEntry unread1 = message("7", false);
        TalkEntry unread2 = message("7", false);
        final AtomicReference<Boolean> inserted = new AtomicReference<>();
        // Three messages for uid 7, one read and two unread, inserted in one call. The callback
        // only signals completion; its value is ignored.
        cache.insertMessagesWithCallback(new Callback<Integer>() {
            @Override
            public void onResult(Integer value) {
                inserted.set(true);
            }
        }, read, unread1, unread2);
        await(inserted);

        final AtomicReference<Integer> count = new AtomicReference<>();
        // The probe message's uid 7 and isRead false select what is counted, so the result is 2,
        // the two unread messages.
        cache.countMessages(message("7", false), new Callback<Integer>() {
            @Override
            public void onResult(Integer value) {
                count.set(value);
            }
        });
        assertEquals(Integer.valueOf(2), await(count));
    }

    /**
     * Builds a message with fixed text; only the uid and read state vary.
     */
    private static TalkEntry message(String uid, boolean isRead) {
        TalkEntry entry = new TalkEntry();
        entry.uid = uid;
        entry.msg = "hello";
        entry.isRead = isRead;
        return entry;
    }
}

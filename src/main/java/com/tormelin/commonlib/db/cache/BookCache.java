/*
 * Keeps a single lazily created instance that owns the Room database stored in "book.db" and runs
 * every read and write off the calling thread. Each public method wraps one DAO call in an
 * AsyncTask on the shared NetExecutors executor, and hands any result to a Callback in
 * onPostExecute, which runs on the main thread. The database is built once in the private
 * constructor, so debugMode must be set before the first getInstance call to have any effect. In
 * debug mode a schema version mismatch wipes the tables; otherwise the registered migrations
 * upgrade the stored data.
 */
package com.tormelin.commonlib.db.cache;

import android.os.AsyncTask;

import androidx.room.Room;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.db.base.BookDatabase;
import com.tormelin.commonlib.db.base.migration.Migration2To3;
import com.tormelin.commonlib.db.base.migration.Migration3To4;
import com.tormelin.commonlib.db.base.migration.Migration4To5;
import com.tormelin.commonlib.db.dao.BaseDao;
import com.tormelin.commonlib.db.dao.ReadDao;
import com.tormelin.commonlib.db.entry.Keyed;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.net.executor.NetExecutors;

import java.util.List;
import java.util.concurrent.Executor;

public class BookCache {

    /**
     * Created on the first getInstance call and reused afterwards; creating it opens the database
     * straight away.
     */
    private static BookCache instance;
    /**
     * Read only inside buildDatabase, which runs once from the constructor, so changing it after
     * the first getInstance call leaves the open database unchanged.
     */
    public static boolean debugMode = false;

    private BookDatabase database;

    /**
     * Every task in this class is started with executeOnExecutor on this executor rather than
     * AsyncTask's default one.
     */
    Executor executor = NetExecutors.getExecutor();

    private BookCache() {
        buildDatabase();
    }

    public static BookCache getInstance() {
        if (instance == null) {
            instance = new BookCache();
        }
        return instance;
    }

    /**
     * Both branches open the same "book.db" file; the release branch chains the steps 2→3, 3→4 and
     * 4→5, so a file at version 2 is upgraded one step at a time. The result is also stored in the
     * field, and the constructor ignores the return value.
     */
    private BookDatabase buildDatabase() {
        if (debugMode) {
            database = Room.databaseBuilder(AppConfig.appContext, BookDatabase.class, "book.db").fallbackToDestructiveMigration().build();
        } else {
            database = Room.databaseBuilder(AppConfig.appContext, BookDatabase.class, "book.db")
                    .addMigrations(new Migration2To3())
                    .addMigrations(new Migration3To4())
                    .addMigrations(new Migration4To5())
                    .build();
        }
        return database;
    }

    // Inserts the entry when no row with its key exists yet, otherwise updates that row.
    public <T extends Keyed> void saveEntry(final T entry) {
        // The DAO is picked on the caller's thread from the entry's runtime type, which lets this
        // one method serve every Keyed entity; the lookup by key then decides between insert and
        // update.
        final BaseDao dao = database.getDaoForEntity(entry);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (dao.findById(entry.getKey()) == null) {
                        dao.insert(entry);
                    } else {
                        dao.update(entry);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Runs findLatest in the background; with a null callback the query still runs and its result
     * is dropped.
     */
    public void loadEntries(final Callback<List<ReadEntry>> callback) {
        final ReadDao readDao = database.getReadDao();
        new AsyncTask<Void, Void, List<ReadEntry>>() {
            @Override
            protected List<ReadEntry> doInBackground(Void... voids) {
                return readDao.findLatest();
            }

            @Override
            protected void onPostExecute(List<ReadEntry> entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
                super.onPostExecute(entries);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(executor);
    }

    public void loadEntry(final String bookId, final Callback<ReadEntry> callback) {
        // An empty ReadEntry is built only so that getDaoForEntity returns the DAO for ReadEntry
        // rows.
        final BaseDao dao = database.getDaoForEntity(new ReadEntry());
        new AsyncTask<Void, Void, ReadEntry>() {
            @Override
            protected ReadEntry doInBackground(Void... voids) {
                // The cast relies on that DAO handing back ReadEntry objects; saveEntry treats a
                // null from findById as no row, so the callback can receive null here.
                ReadEntry entry = (ReadEntry)dao.findById(bookId);
                return entry;
            }

            @Override
            protected void onPostExecute(ReadEntry entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
                super.onPostExecute(entries);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Narrows the lookup to one chapter of one book, and passes the DAO's result to the callback
     * unchanged.
     */
    public void loadEntryAt(final String bookId, final int chapterIndex, final Callback<ReadEntry> callback) {
        final ReadDao readDao = database.getReadDao();
        new AsyncTask<Void, Void, ReadEntry>() {
            @Override
            protected ReadEntry doInBackground(Void... voids) {
                return readDao.findByBookIdAndChapterIndex(bookId, chapterIndex);
            }

            @Override
            protected void onPostExecute(ReadEntry entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
                super.onPostExecute(entries);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Reads the user DAO, not the read DAO, and uses a raw Callback, so the element type is not
     * checked.
     */
    public void loadFirstEntry(final Callback callback) {
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return database.getUserDao().findAll();
            }

            @Override
            protected void onPostExecute(List entries) {
                // An empty list means the callback is never called, so a caller waiting on it
                // hears nothing; otherwise it gets only element 0.
                if (entries.size() > 0 && callback != null) {
                    callback.onResult(entries.get(0));
                }
                super.onPostExecute(entries);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * The key is matched as a book id; if no row is found nothing is deleted, and no callback
     * reports the outcome.
     */
    public void deleteEntry(final String key) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                ReadEntry book = database.getReadDao().findByBookId(key);
                if (book != null) {
                    database.getReadDao().delete(book);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void entries) {
                super.onPostExecute(entries);
            }
        }.executeOnExecutor(executor);
    }

    public void loadAllEntries(final Callback<List<ReadEntry>> callback) {
        // Same empty ReadEntry lookup as loadEntry; findAll returns every row, unlike loadEntries,
        // which uses findLatest.
        final BaseDao dao = database.getDaoForEntity(new ReadEntry());
        new AsyncTask<Void, Void, List<ReadEntry>>() {
            @Override
            protected List<ReadEntry> doInBackground(Void... voids) {
                return dao.findAll();
            }

            @Override
            protected void onPostExecute(List<ReadEntry> entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
                super.onPostExecute(entries);
            }
        }.executeOnExecutor(executor);
    }

}

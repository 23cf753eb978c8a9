/*
 * Stores the messages of one talk in a Room database file of its own, named after the talk id and
 * opened in the constructor. Every method runs one TalkDao call in an AsyncTask on the
 * NetExecutors executor and, where it takes a callback, hands the DAO's result to it on the main
 * thread. The insert methods write the generated ids back into the TalkEntry objects passed in, so
 * those objects only carry their msgId once the background work has finished. A null callback is
 * allowed everywhere; the query or write still runs.
 */
package com.tormelin.commonlib.db.cache;

import android.os.AsyncTask;

import androidx.room.Room;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.db.base.MessageDataBase;
import com.tormelin.commonlib.db.base.migration.Migration1To2;
import com.tormelin.commonlib.db.dao.TalkDao;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.net.executor.NetExecutors;

import java.util.List;

public class TalkCache {
    /**
     * Opened in the constructor and kept for the lifetime of this object.
     */
    MessageDataBase database;

    /**
     * Fetched once in the constructor and shared by every background task started by this object.
     */
    private TalkDao talkDao;

    /**
     * Starts as "" but is always replaced in the constructor, where it also names the database
     * file.
     */
    public String talkId = "";

    // Each talk keeps its messages in its own database file.
    public TalkCache(String talkId) {
        this.talkId = talkId;
        // For talkId "42" the file is "talk_42.db"; only the 1→2 migration is registered for it.
        database = Room.databaseBuilder(AppConfig.appContext, MessageDataBase.class, "talk_" + talkId + ".db")
                .addMigrations(new Migration1To2())
                .build();
        talkDao = database.getTalkDao();
    }

    /**
     * Queries by entry.uid with count passed to findLatestByUid, and delivers the list to the
     * callback even if it is null.
     */
    public void loadMessages(final TalkEntry entry, final int count, final Callback<List<TalkEntry>> callback) {
        new AsyncTask<Void, Void, List<TalkEntry>>() {
            @Override
            protected List<TalkEntry> doInBackground(Void... voids) {
                return talkDao.findLatestByUid(entry.uid, count);
            }

            @Override
            protected void onPostExecute(List<TalkEntry> entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * Has no error handling and no callback, so a failed insert is not reported to the caller.
     */
    public void insertMessages(final TalkEntry... entries) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                // Id i is written into entries[i], so the loop relies on insertTalks returning ids
                // in the same order as the entries, with at least one id per entry.
                long msgId[] = talkDao.insertTalks(entries);
                for(int i = 0; i < entries.length; i++) {
                    entries[i].msgId = msgId[i];
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {

            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * The callback comes first because the varargs entries parameter must be last.
     */
    public void insertMessagesWithCallback(final Callback<Integer> callback, final TalkEntry... entries) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    long msgId[] = talkDao.insertTalks(entries);
                    for(int i = 0; i < entries.length; i++) {
                        entries[i].msgId = msgId[i];
                    }
                } catch (Throwable e) {
                    // On failure the entries keep whatever msgId they already had.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (callback != null) {
                    // The callback always receives null once the task ends, whether the insert
                    // worked or not, so it signals completion only.
                    callback.onResult(null);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * Counts the rows for entry.uid, passing false as the read flag, and hands the count to the
     * callback.
     */
    public void countMessages(final TalkEntry entry, final Callback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return talkDao.countUnread(entry.uid, false);
            }

            @Override
            protected void onPostExecute(Integer entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * Sets the read status to true for the messages of entry.uid; no callback reports when this is
     * done.
     */
    public void markAsRead(final TalkEntry entry) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                talkDao.updateReadStatus(entry.uid, true);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer entries) {
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void countByKey(final String key, final Callback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return talkDao.deleteByUid(key);
            }

            @Override
            protected void onPostExecute(Integer entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void loadAllMessages(final Callback<List<TalkEntry>> callback) {
        new AsyncTask<Void, Void, List<TalkEntry>>() {
            @Override
            protected List<TalkEntry> doInBackground(Void... voids) {
                // Uses the DAO's conversation summary query rather than a plain select of every
                // row.
                return talkDao.findConversationSummaries();
            }

            @Override
            protected void onPostExecute(List<TalkEntry> entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void updateMessage(final TalkEntry entry, final Callback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The callback receives the integer returned by updateTalk.
                return talkDao.updateTalk(entry);
            }

            @Override
            protected void onPostExecute(Integer entries) {
                if (callback != null) {
                    callback.onResult(entries);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void loadVisibleMessages(final Callback<List<TalkEntry>> callback) {
        new AsyncTask<Void, Void, List<TalkEntry>>() {
            @Override
            protected List<TalkEntry> doInBackground(Void... voids) {
                // Selects rows whose read flag is false.
                return talkDao.findByReadStatus(false);
            }

            @Override
            protected void onPostExecute(List<TalkEntry> entries) {
                // A null list suppresses the callback, unlike loadMessages, which passes it on.
                if (callback != null && entries != null) {
                    callback.onResult(entries);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void deleteMessage(final TalkEntry entry) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The integer from deleteTalk is returned, but onPostExecute ignores it and there
                // is no callback.
                return talkDao.deleteTalk(entry);
            }

            @Override
            protected void onPostExecute(Integer entries) {
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void loadMessagePage(final TalkEntry entry, final int count, final Callback<List<TalkEntry>> callback) {
        new AsyncTask<Void, Void, List<TalkEntry>>() {
            @Override
            protected List<TalkEntry> doInBackground(Void... voids) {
                // Same arguments as loadMessages but a different DAO query,
                // findRecentMessagesByUid.
                return talkDao.findRecentMessagesByUid(entry.uid, count);
            }

            @Override
            protected void onPostExecute(List<TalkEntry> entries) {
                // As in loadVisibleMessages, a null list means the callback is not called.
                if (callback != null && entries != null) {
                    callback.onResult(entries);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

}

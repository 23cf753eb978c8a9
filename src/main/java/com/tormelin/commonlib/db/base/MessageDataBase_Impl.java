/*
 * Implements the version-2 message database on Room, with a single talk table. createOpenHelper
 * gives Room a delegate that creates, drops and validates that table. onOpen records the open
 * database, starts the invalidation tracker for talk, then runs the registered callbacks.
 * getTalkDao builds one TalkDaoImpl once and returns it to every caller. clearAllTables deletes
 * every talk row and then compacts the file.
 */
package com.tormelin.commonlib.db.base;

import androidx.room.RoomDatabase;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tormelin.commonlib.db.dao.TalkDao;
import com.tormelin.commonlib.db.dao.TalkDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class MessageDataBase_Impl extends MessageDataBase {
    /**
     * Cached talk DAO. It is volatile so that the lock-free read in getTalkDao sees a completed
     * instance.
     */
    private volatile TalkDao _talkDao;

    // Builds the open helper with the schema callbacks for version 2
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration _roomConnectionManager) {
        // The delegate's version 2 matches @Database. The identity hash after the delegate equals
        // the value createAllTables stores in room_master_table, which Room compares on each open.
        androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(_roomConnectionManager, new androidx.room.RoomOpenHelper.Delegate(2) {
            // Creates all tables
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // msgId is an AUTOINCREMENT rowid alias, so SQLite assigns increasing ids and
                // never reuses the id of a deleted row. msgId_s is a separate NOT NULL integer and
                // not a key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `talk` (`msgId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `nickName` TEXT, `headUrl` TEXT, `isRead` INTEGER NOT NULL, `msg` TEXT, `ts` TEXT, `sendSuccess` INTEGER NOT NULL, `isReply` INTEGER NOT NULL, `showTime` INTEGER NOT NULL, `noRead` INTEGER NOT NULL, `msgId_s` INTEGER NOT NULL, `type` INTEGER NOT NULL, `act` TEXT, `ts_long` INTEGER NOT NULL, `ts2` INTEGER NOT NULL, `isVip` INTEGER NOT NULL, `headFrameUrl` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the single identity record. INSERT OR REPLACE overwrites it instead of
                // adding rows.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"394937c78579612fa74c60252295c4bc\")");
            }

            // Drops all tables
            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // room_master_table survives the drop, and recreating the tables replaces its row.
                _db.execSQL("DROP TABLE IF EXISTS `talk`");
            }

            // Notifies the registered callbacks that the database was created
            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // When the callbacks list is null, no loop runs.
                if (MessageDataBase_Impl.this.mCallbacks != null) {
                    int _size = MessageDataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) MessageDataBase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks
            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mDatabase is set first so the tracker and the callbacks below use the open
                // connection.
                MessageDataBase_Impl.this.mDatabase = _db;
                MessageDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (MessageDataBase_Impl.this.mCallbacks != null) {
                    int _size = MessageDataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) MessageDataBase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Checks that the existing table matches the expected schema
            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Capacity 18 matches the number of talk columns added below. Each Column is
                // (name, type, notNull, primaryKeyPosition).
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTalk = new HashMap<String, androidx.room.util.TableInfo.Column>(18);
                // Only msgId carries primary-key position 1, matching its PRIMARY KEY in the
                // CREATE statement.
                _columnsTalk.put("msgId", new androidx.room.util.TableInfo.Column("msgId", "INTEGER", true, 1));
                _columnsTalk.put("uid", new androidx.room.util.TableInfo.Column("uid", "TEXT", false, 0));
                _columnsTalk.put("nickName", new androidx.room.util.TableInfo.Column("nickName", "TEXT", false, 0));
                _columnsTalk.put("headUrl", new androidx.room.util.TableInfo.Column("headUrl", "TEXT", false, 0));
                _columnsTalk.put("isRead", new androidx.room.util.TableInfo.Column("isRead", "INTEGER", true, 0));
                _columnsTalk.put("msg", new androidx.room.util.TableInfo.Column("msg", "TEXT", false, 0));
                _columnsTalk.put("ts", new androidx.room.util.TableInfo.Column("ts", "TEXT", false, 0));
                _columnsTalk.put("sendSuccess", new androidx.room.util.TableInfo.Column("sendSuccess", "INTEGER", true, 0));
                _columnsTalk.put("isReply", new androidx.room.util.TableInfo.Column("isReply", "INTEGER", true, 0));
                _columnsTalk.put("showTime", new androidx.room.util.TableInfo.Column("showTime", "INTEGER", true, 0));
                _columnsTalk.put("noRead", new androidx.room.util.TableInfo.Column("noRead", "INTEGER", true, 0));
                _columnsTalk.put("msgId_s", new androidx.room.util.TableInfo.Column("msgId_s", "INTEGER", true, 0));
                _columnsTalk.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", true, 0));
                _columnsTalk.put("act", new androidx.room.util.TableInfo.Column("act", "TEXT", false, 0));
                _columnsTalk.put("ts_long", new androidx.room.util.TableInfo.Column("ts_long", "INTEGER", true, 0));
                _columnsTalk.put("ts2", new androidx.room.util.TableInfo.Column("ts2", "INTEGER", true, 0));
                _columnsTalk.put("isVip", new androidx.room.util.TableInfo.Column("isVip", "INTEGER", true, 0));
                _columnsTalk.put("headFrameUrl", new androidx.room.util.TableInfo.Column("headFrameUrl", "TEXT", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTalk = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesTalk = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoTalk = new androidx.room.util.TableInfo("talk", _columnsTalk, _foreignKeysTalk, _indicesTalk);
                // The live schema read from disk must equal the expected one in columns, foreign
                // keys and indices. Otherwise opening fails with both schemas printed.
                final androidx.room.util.TableInfo _existingTalk = androidx.room.util.TableInfo.read(_db, "talk");
                if (!_infoTalk.equals(_existingTalk)) {
                    throw new IllegalStateException("Migration didn't properly handle talk(com.tormelin.commonlib.db.entry.TalkEntry).\n"
                            + " Expected:\n" + _infoTalk + "\n"
                            + " Found:\n" + _existingTalk);
                }
            }
        }, "394937c78579612fa74c60252295c4bc", "fceb27cb9a4d67755abac6f92f3d4711");
        // The configuration ties the database name from Room's settings to the callback above, so
        // creation and upgrades run through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_roomConnectionManager.context).name(_roomConnectionManager.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = _roomConnectionManager.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Creates the invalidation tracker for the talk table
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified only of changes to talk.
        return new InvalidationTracker(this, "talk");
    }

    // Deletes all rows from every table
    @Override
    public void clearAllTables() {
        // Room rejects a call made on the main thread.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, so a failure rolls back and leaves the original
            // rows in place.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `talk`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction ends, a full WAL checkpoint is forced and its cursor is closed
            // immediately.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is not allowed inside a transaction, so it runs only when no outer
            // transaction is open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TalkDao getTalkDao() {
        // Once the DAO exists, it is returned without locking.
        if (_talkDao != null) {
            return _talkDao;
        } else {
            synchronized(this) {
                // The field is checked again inside the lock, so concurrent first calls build only
                // one TalkDaoImpl.
                if(_talkDao == null) {
                    _talkDao = new TalkDaoImpl(this);
                }
                return _talkDao;
            }
        }
    }
}

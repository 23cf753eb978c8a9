package com.tormelin.commonlib.db.base;

import androidx.room.RoomDatabase;
import androidx.room.n;

import com.tormelin.commonlib.db.dao.TalkDao;
import com.tormelin.commonlib.db.dao.TalkDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Same lazy caching of the DAO as the book database; volatile keeps double-checked creation safe
 * to publish.
 */
public final class MessageDataBase_Impl extends MessageDataBase {
    private volatile TalkDao _talkDao;

    // Builds the open helper with the schema callbacks for version 2
    @Override
    protected androidx.i.a.d b(androidx.room.d _roomConnectionManager) {
        androidx.room.w _openCallback = new androidx.room.w(_roomConnectionManager, new androidx.room.w.a(2) {
            // Creates all tables
            @Override
            public void b(androidx.i.a.c _db) {
                // msgId is AUTOINCREMENT, so ids of deleted rows are never reused; inserting with
                // id 0 lets SQLite assign the next one.
                _db.c("CREATE TABLE IF NOT EXISTS `talk` (`msgId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `nickName` TEXT, `headUrl` TEXT, `isRead` INTEGER NOT NULL, `msg` TEXT, `ts` TEXT, `sendSuccess` INTEGER NOT NULL, `isReply` INTEGER NOT NULL, `showTime` INTEGER NOT NULL, `noRead` INTEGER NOT NULL, `msgId_s` INTEGER NOT NULL, `type` INTEGER NOT NULL, `act` TEXT, `ts_long` INTEGER NOT NULL, `ts2` INTEGER NOT NULL, `isVip` INTEGER NOT NULL, `headFrameUrl` TEXT)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must match the one given to the open callback, or opening fails
                // without a version change.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"394937c78579612fa74c60252295c4bc\")");
            }

            // Drops all tables
            @Override
            public void a(androidx.i.a.c _db) {
                // Only used for destructive migration; drops the single table.
                _db.c("DROP TABLE IF EXISTS `talk`");
            }

            // Notifies the registered callbacks that the database was created
            @Override
            protected void d(androidx.i.a.c _db) {
                if (MessageDataBase_Impl.this.d_3 != null) {
                    int _size = MessageDataBase_Impl.this.d_3.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.b) MessageDataBase_Impl.this.d_3.get(_i)).a(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks
            @Override
            public void c(androidx.i.a.c _db) {
                // Stored first so that callbacks run below can access the open database.
                MessageDataBase_Impl.this.b_3 = _db;
                MessageDataBase_Impl.this.a(_db);
                if (MessageDataBase_Impl.this.d_3 != null) {
                    int _size = MessageDataBase_Impl.this.d_3.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.b) MessageDataBase_Impl.this.d_3.get(_i)).b(_db);
                    }
                }
            }

            // Checks that the existing table matches the expected schema
            @Override
            protected void e(androidx.i.a.c _db) {
                final HashMap<String, androidx.room.c.b.a> _columnsTalk = new HashMap<String, androidx.room.c.b.a>(18);
                // Primary key position 1 marks msgId as the only key column; nullability must
                // match the CREATE statement exactly.
                _columnsTalk.put("msgId", new androidx.room.c.b.a("msgId", "INTEGER", true, 1));
                _columnsTalk.put("uid", new androidx.room.c.b.a("uid", "TEXT", false, 0));
                _columnsTalk.put("nickName", new androidx.room.c.b.a("nickName", "TEXT", false, 0));
                _columnsTalk.put("headUrl", new androidx.room.c.b.a("headUrl", "TEXT", false, 0));
                _columnsTalk.put("isRead", new androidx.room.c.b.a("isRead", "INTEGER", true, 0));
                _columnsTalk.put("msg", new androidx.room.c.b.a("msg", "TEXT", false, 0));
                _columnsTalk.put("ts", new androidx.room.c.b.a("ts", "TEXT", false, 0));
                _columnsTalk.put("sendSuccess", new androidx.room.c.b.a("sendSuccess", "INTEGER", true, 0));
                _columnsTalk.put("isReply", new androidx.room.c.b.a("isReply", "INTEGER", true, 0));
                _columnsTalk.put("showTime", new androidx.room.c.b.a("showTime", "INTEGER", true, 0));
                _columnsTalk.put("noRead", new androidx.room.c.b.a("noRead", "INTEGER", true, 0));
                _columnsTalk.put("msgId_s", new androidx.room.c.b.a("msgId_s", "INTEGER", true, 0));
                _columnsTalk.put("type", new androidx.room.c.b.a("type", "INTEGER", true, 0));
                _columnsTalk.put("act", new androidx.room.c.b.a("act", "TEXT", false, 0));
                _columnsTalk.put("ts_long", new androidx.room.c.b.a("ts_long", "INTEGER", true, 0));
                _columnsTalk.put("ts2", new androidx.room.c.b.a("ts2", "INTEGER", true, 0));
                _columnsTalk.put("isVip", new androidx.room.c.b.a("isVip", "INTEGER", true, 0));
                _columnsTalk.put("headFrameUrl", new androidx.room.c.b.a("headFrameUrl", "TEXT", false, 0));
                final HashSet<androidx.room.c.b.b_2> _foreignKeysTalk = new HashSet<androidx.room.c.b.b_2>(0);
                final HashSet<androidx.room.c.b.d> _indicesTalk = new HashSet<androidx.room.c.b.d>(0);
                final androidx.room.c.b _infoTalk = new androidx.room.c.b("talk", _columnsTalk, _foreignKeysTalk, _indicesTalk);
                final androidx.room.c.b _existingTalk = androidx.room.c.b.a(_db, "talk");
                // Any drift from the entity, such as a column missing after an upgrade from
                // version 1, aborts opening here.
                if (!_infoTalk.equals(_existingTalk)) {
                    throw new IllegalStateException("Migration didn't properly handle talk(com.tormelin.commonlib.db.entry.TalkEntry).\n"
                            + " Expected:\n" + _infoTalk + "\n"
                            + " Found:\n" + _existingTalk);
                }
            }
        }, "394937c78579612fa74c60252295c4bc", "fceb27cb9a4d67755abac6f92f3d4711");
        final androidx.i.a.d.b _sqliteConfig = androidx.i.a.d.b.a(_roomConnectionManager.b).a(_roomConnectionManager.c).a(_openCallback).a();
        final androidx.i.a.d _helper = _roomConnectionManager.a.a(_sqliteConfig);
        return _helper;
    }

    // Creates the invalidation tracker for the talk table
    @Override
    protected n c() {
        // Observers of the talk table are notified after writes through this database.
        return new n(this, "talk");
    }

    // Deletes all rows from every table
    @Override
    public void d() {
        // Fails early on the main thread unless that check is disabled.
        super.g();
        final androidx.i.a.c _db = super.b().b();
        try {
            super.h();
            _db.c("DELETE FROM `talk`");
            // Without this call the finally block ends the transaction as a rollback and the
            // delete is undone.
            super.k();
        } finally {
            super.i();
            // Flushes the write-ahead log before VACUUM so freed pages can be reclaimed.
            _db.b("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is rejected inside an open transaction, hence the check.
            if (!_db.e()) {
                _db.c("VACUUM");
            }
        }
    }

    @Override
    public TalkDao getTalkDao() {
        if (_talkDao != null) {
            return _talkDao;
        } else {
            synchronized(this) {
                // Second check under the lock prevents two DAO instances under contention.
                if(_talkDao == null) {
                    _talkDao = new TalkDaoImpl(this);
                }
                return _talkDao;
            }
        }
    }
}

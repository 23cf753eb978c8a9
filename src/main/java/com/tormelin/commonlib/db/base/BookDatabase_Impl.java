package com.tormelin.commonlib.db.base;

import androidx.i.a.d;
import androidx.room.RoomDatabase;
import androidx.room.n;

import com.tormelin.commonlib.db.dao.ReadDao;
import com.tormelin.commonlib.db.dao.ReadDaoImpl;
import com.tormelin.commonlib.db.dao.UserDao;
import com.tormelin.commonlib.db.dao.UserDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Each DAO is created lazily once and cached; volatile fields make the double-checked creation
 * below publish a fully built instance.
 */
public final class BookDatabase_Impl extends BookDatabase {
    private volatile UserDao _userDao;

    private volatile ReadDao _readDao;

    // Builds the open helper with the schema callbacks for version 5
    @Override
    protected androidx.i.a.d b(androidx.room.d _roomConnectionManager) {
        // The version passed here must equal the declared schema version, and the identity hash
        // ties the stored database to this exact schema.
        androidx.room.w _openCallback = new androidx.room.w(_roomConnectionManager, new androidx.room.w.a(5) {
            // Creates all tables
            @Override
            public void b(androidx.i.a.c _db) {
                // Boolean and int fields map to INTEGER NOT NULL, while String and boxed fields
                // stay nullable, which the validation below expects column by column.
                _db.c("CREATE TABLE IF NOT EXISTS `user` (`account` TEXT, `userId` INTEGER NOT NULL, `nickName` TEXT, `sex` INTEGER NOT NULL, `money` TEXT, `giftMoney` TEXT, `userHeadImg` TEXT, `payUrl` TEXT, `vipLv` INTEGER NOT NULL, `acc` INTEGER NOT NULL, `isAutoAccount` INTEGER NOT NULL, `province` TEXT, `city` TEXT, `eMail` TEXT, `expLv` INTEGER NOT NULL, `phone` TEXT, `lastUpdateTime` INTEGER, `singed` INTEGER NOT NULL, `MonthCardExpireTime` TEXT, `isVip` INTEGER NOT NULL, `vipData` TEXT, PRIMARY KEY(`userId`))");
                _db.c("CREATE TABLE IF NOT EXISTS `read` (`bookId` TEXT NOT NULL, `chapterIndex` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `chapterName` TEXT, `filePath` TEXT, `chapterId` TEXT, `lastUpdateTime` INTEGER, `isEnd` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity hash; a stored hash that differs from the one
                // passed to the open callback means the schema changed without a version bump.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1963bd6dfa34448d591bbcf24c6cabac\")");
            }

            // Drops all tables
            @Override
            public void a(androidx.i.a.c _db) {
                // Dropping only happens on destructive migration; every table created above must
                // be listed here or a stale table survives.
                _db.c("DROP TABLE IF EXISTS `user`");
                _db.c("DROP TABLE IF EXISTS `read`");
            }

            // Notifies the registered callbacks that the database was created
            @Override
            protected void d(androidx.i.a.c _db) {
                if (BookDatabase_Impl.this.d_3 != null) {
                    int _size = BookDatabase_Impl.this.d_3.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.b) BookDatabase_Impl.this.d_3.get(_i)).a(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks
            @Override
            public void c(androidx.i.a.c _db) {
                // The database reference is stored before the callbacks run so that they can
                // already use it.
                BookDatabase_Impl.this.b_3 = _db;
                BookDatabase_Impl.this.a(_db);
                if (BookDatabase_Impl.this.d_3 != null) {
                    int _size = BookDatabase_Impl.this.d_3.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.b) BookDatabase_Impl.this.d_3.get(_i)).b(_db);
                    }
                }
            }

            // Checks that the existing tables match the expected schema
            @Override
            protected void e(androidx.i.a.c _db) {
                // Each column entry gives name, affinity, not-null flag and primary key position;
                // 1 marks the single-column primary key.
                final HashMap<String, androidx.room.c.b.a> _columnsUser = new HashMap<String, androidx.room.c.b.a>(21);
                _columnsUser.put("account", new androidx.room.c.b.a("account", "TEXT", false, 0));
                _columnsUser.put("userId", new androidx.room.c.b.a("userId", "INTEGER", true, 1));
                _columnsUser.put("nickName", new androidx.room.c.b.a("nickName", "TEXT", false, 0));
                _columnsUser.put("sex", new androidx.room.c.b.a("sex", "INTEGER", true, 0));
                _columnsUser.put("money", new androidx.room.c.b.a("money", "TEXT", false, 0));
                _columnsUser.put("giftMoney", new androidx.room.c.b.a("giftMoney", "TEXT", false, 0));
                _columnsUser.put("userHeadImg", new androidx.room.c.b.a("userHeadImg", "TEXT", false, 0));
                _columnsUser.put("payUrl", new androidx.room.c.b.a("payUrl", "TEXT", false, 0));
                _columnsUser.put("vipLv", new androidx.room.c.b.a("vipLv", "INTEGER", true, 0));
                _columnsUser.put("acc", new androidx.room.c.b.a("acc", "INTEGER", true, 0));
                _columnsUser.put("isAutoAccount", new androidx.room.c.b.a("isAutoAccount", "INTEGER", true, 0));
                _columnsUser.put("province", new androidx.room.c.b.a("province", "TEXT", false, 0));
                _columnsUser.put("city", new androidx.room.c.b.a("city", "TEXT", false, 0));
                _columnsUser.put("eMail", new androidx.room.c.b.a("eMail", "TEXT", false, 0));
                _columnsUser.put("expLv", new androidx.room.c.b.a("expLv", "INTEGER", true, 0));
                _columnsUser.put("phone", new androidx.room.c.b.a("phone", "TEXT", false, 0));
                _columnsUser.put("lastUpdateTime", new androidx.room.c.b.a("lastUpdateTime", "INTEGER", false, 0));
                _columnsUser.put("singed", new androidx.room.c.b.a("singed", "INTEGER", true, 0));
                _columnsUser.put("MonthCardExpireTime", new androidx.room.c.b.a("MonthCardExpireTime", "TEXT", false, 0));
                _columnsUser.put("isVip", new androidx.room.c.b.a("isVip", "INTEGER", true, 0));
                _columnsUser.put("vipData", new androidx.room.c.b.a("vipData", "TEXT", false, 0));
                final HashSet<androidx.room.c.b.b_2> _foreignKeysUser = new HashSet<androidx.room.c.b.b_2>(0);
                final HashSet<androidx.room.c.b.d> _indicesUser = new HashSet<androidx.room.c.b.d>(0);
                final androidx.room.c.b _infoUser = new androidx.room.c.b("user", _columnsUser, _foreignKeysUser, _indicesUser);
                final androidx.room.c.b _existingUser = androidx.room.c.b.a(_db, "user");
                // A mismatch means a migration left the table in a different shape than the entity
                // expects, so opening stops rather than reading wrong columns.
                if (!_infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle user(com.tormelin.commonlib.db.entry.UserInfoEntry).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                final HashMap<String, androidx.room.c.b.a> _columnsRead = new HashMap<String, androidx.room.c.b.a>(8);
                _columnsRead.put("bookId", new androidx.room.c.b.a("bookId", "TEXT", true, 1));
                _columnsRead.put("chapterIndex", new androidx.room.c.b.a("chapterIndex", "INTEGER", true, 0));
                _columnsRead.put("offset", new androidx.room.c.b.a("offset", "INTEGER", true, 0));
                _columnsRead.put("chapterName", new androidx.room.c.b.a("chapterName", "TEXT", false, 0));
                _columnsRead.put("filePath", new androidx.room.c.b.a("filePath", "TEXT", false, 0));
                _columnsRead.put("chapterId", new androidx.room.c.b.a("chapterId", "TEXT", false, 0));
                _columnsRead.put("lastUpdateTime", new androidx.room.c.b.a("lastUpdateTime", "INTEGER", false, 0));
                _columnsRead.put("isEnd", new androidx.room.c.b.a("isEnd", "INTEGER", true, 0));
                final HashSet<androidx.room.c.b.b_2> _foreignKeysRead = new HashSet<androidx.room.c.b.b_2>(0);
                final HashSet<androidx.room.c.b.d> _indicesRead = new HashSet<androidx.room.c.b.d>(0);
                final androidx.room.c.b _infoRead = new androidx.room.c.b("read", _columnsRead, _foreignKeysRead, _indicesRead);
                final androidx.room.c.b _existingRead = androidx.room.c.b.a(_db, "read");
                if (!_infoRead.equals(_existingRead)) {
                    throw new IllegalStateException("Migration didn't properly handle read(com.tormelin.commonlib.db.entry.ReadEntry).\n"
                            + " Expected:\n" + _infoRead + "\n"
                            + " Found:\n" + _existingRead);
                }
            }
        }, "1963bd6dfa34448d591bbcf24c6cabac", "3ac5cef5387ab573dcd1d7f7b6502e09");
        // The config carries the context and file name from the connection manager plus this
        // callback; the factory then builds the helper.
        final d.b _sqliteConfig = d.b.a(_roomConnectionManager.b).a(_roomConnectionManager.c).a(_openCallback).a();
        final androidx.i.a.d _helper = _roomConnectionManager.a.a(_sqliteConfig);
        return _helper;
    }

    // Creates the invalidation tracker for the user and read tables
    @Override
    protected n c() {
        // Only listed tables trigger observer invalidation; a new table must be added here too.
        return new n(this, "user", "read");
    }

    // Deletes all rows from every table
    @Override
    public void d() {
        // Fails early when called on the main thread, unless that check is turned off.
        super.g();
        final androidx.i.a.c _db = super.b().b();
        try {
            super.h();
            _db.c("DELETE FROM `user`");
            _db.c("DELETE FROM `read`");
            // Marks the transaction successful; if a delete throws, ending it in the finally block
            // rolls both deletes back.
            super.k();
        } finally {
            super.i();
            // Checkpoints the write-ahead log so that deleted rows leave the log before VACUUM
            // shrinks the file.
            _db.b("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when one is still open.
            if (!_db.e()) {
                _db.c("VACUUM");
            }
        }
    }

    @Override
    public UserDao getUserDao() {
        // Fast path without locking once the DAO exists.
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so concurrent callers never build two instances.
                if(_userDao == null) {
                    _userDao = new UserDaoImpl(this);
                }
                return _userDao;
            }
        }
    }

    @Override
    public ReadDao getReadDao() {
        if (_readDao != null) {
            return _readDao;
        } else {
            synchronized(this) {
                if(_readDao == null) {
                    _readDao = new ReadDaoImpl(this);
                }
                return _readDao;
            }
        }
    }
}

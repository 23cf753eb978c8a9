/*
 * Implements the version-5 book database on Room. createOpenHelper gives Room a delegate that
 * creates, drops and validates the user and read tables, and Room opens the database through the
 * returned helper. onOpen stores the live database and starts the invalidation tracker over the
 * two tables named in createInvalidationTracker. Each DAO getter builds its implementation once,
 * bound to this database. clearAllTables empties both tables in one transaction and then compacts
 * the file.
 */
package com.tormelin.commonlib.db.base;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.RoomDatabase;
import androidx.room.InvalidationTracker;

import com.tormelin.commonlib.db.dao.ReadDao;
import com.tormelin.commonlib.db.dao.ReadDaoImpl;
import com.tormelin.commonlib.db.dao.UserDao;
import com.tormelin.commonlib.db.dao.UserDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class BookDatabase_Impl extends BookDatabase {
    /**
     * Cached user DAO, created on the first getUserDao call. It is volatile so that the unlocked
     * read in the getter sees an instance fully built by another thread.
     */
    private volatile UserDao _userDao;

    /**
     * Cached read DAO, filled lazily by getReadDao in the same way.
     */
    private volatile ReadDao _readDao;

    // Builds the open helper with the schema callbacks for version 5
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration _roomConnectionManager) {
        // The delegate's version 5 must equal the @Database version. The first string after the
        // delegate is the identity hash that createAllTables also writes into room_master_table;
        // Room compares the stored value on open to detect a schema that no longer matches.
        androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(_roomConnectionManager, new androidx.room.RoomOpenHelper.Delegate(5) {
            // Creates all tables
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // userId is the only primary key, so each user id has at most one row. Every
                // column declared NOT NULL here must also be flagged not-null in
                // validateMigration, or validation of an upgraded database throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`account` TEXT, `userId` INTEGER NOT NULL, `nickName` TEXT, `sex` INTEGER NOT NULL, `money` TEXT, `giftMoney` TEXT, `userHeadImg` TEXT, `payUrl` TEXT, `vipLv` INTEGER NOT NULL, `acc` INTEGER NOT NULL, `isAutoAccount` INTEGER NOT NULL, `province` TEXT, `city` TEXT, `eMail` TEXT, `expLv` INTEGER NOT NULL, `phone` TEXT, `lastUpdateTime` INTEGER, `singed` INTEGER NOT NULL, `MonthCardExpireTime` TEXT, `isVip` INTEGER NOT NULL, `vipData` TEXT, PRIMARY KEY(`userId`))");
                // bookId is the primary key, so the table keeps at most one reading-position row
                // per book.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `read` (`bookId` TEXT NOT NULL, `chapterIndex` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `chapterName` TEXT, `filePath` TEXT, `chapterId` TEXT, `lastUpdateTime` INTEGER, `isEnd` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
                // room_master_table keeps a single row, with id 42, whose identity_hash must equal
                // the hash given to RoomOpenHelper. INSERT OR REPLACE keeps it to that one row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1963bd6dfa34448d591bbcf24c6cabac\")");
            }

            // Drops all tables
            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped; room_master_table stays, and
                // createAllTables overwrites its row.
                _db.execSQL("DROP TABLE IF EXISTS `user`");
                _db.execSQL("DROP TABLE IF EXISTS `read`");
            }

            // Notifies the registered callbacks that the database was created
            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The null check covers a database with no callbacks list. The size is read once
                // before the loop.
                if (BookDatabase_Impl.this.mCallbacks != null) {
                    int _size = BookDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BookDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks
            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised and before callbacks run, so
                // the work they trigger uses this open connection.
                BookDatabase_Impl.this.mDatabase = _db;
                BookDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (BookDatabase_Impl.this.mCallbacks != null) {
                    int _size = BookDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BookDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Checks that the existing tables match the expected schema
            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Capacity 21 equals the number of user columns put below.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsUser = new HashMap<String, androidx.room.util.TableInfo.Column>(21);
                _columnsUser.put("account", new androidx.room.util.TableInfo.Column("account", "TEXT", false, 0));
                // Each Column is (name, type, notNull, primaryKeyPosition). userId alone has
                // position 1, matching its PRIMARY KEY; every other column has 0.
                _columnsUser.put("userId", new androidx.room.util.TableInfo.Column("userId", "INTEGER", true, 1));
                _columnsUser.put("nickName", new androidx.room.util.TableInfo.Column("nickName", "TEXT", false, 0));
                _columnsUser.put("sex", new androidx.room.util.TableInfo.Column("sex", "INTEGER", true, 0));
                _columnsUser.put("money", new androidx.room.util.TableInfo.Column("money", "TEXT", false, 0));
                _columnsUser.put("giftMoney", new androidx.room.util.TableInfo.Column("giftMoney", "TEXT", false, 0));
                _columnsUser.put("userHeadImg", new androidx.room.util.TableInfo.Column("userHeadImg", "TEXT", false, 0));
                _columnsUser.put("payUrl", new androidx.room.util.TableInfo.Column("payUrl", "TEXT", false, 0));
                _columnsUser.put("vipLv", new androidx.room.util.TableInfo.Column("vipLv", "INTEGER", true, 0));
                _columnsUser.put("acc", new androidx.room.util.TableInfo.Column("acc", "INTEGER", true, 0));
                _columnsUser.put("isAutoAccount", new androidx.room.util.TableInfo.Column("isAutoAccount", "INTEGER", true, 0));
                _columnsUser.put("province", new androidx.room.util.TableInfo.Column("province", "TEXT", false, 0));
                _columnsUser.put("city", new androidx.room.util.TableInfo.Column("city", "TEXT", false, 0));
                _columnsUser.put("eMail", new androidx.room.util.TableInfo.Column("eMail", "TEXT", false, 0));
                _columnsUser.put("expLv", new androidx.room.util.TableInfo.Column("expLv", "INTEGER", true, 0));
                _columnsUser.put("phone", new androidx.room.util.TableInfo.Column("phone", "TEXT", false, 0));
                _columnsUser.put("lastUpdateTime", new androidx.room.util.TableInfo.Column("lastUpdateTime", "INTEGER", false, 0));
                _columnsUser.put("singed", new androidx.room.util.TableInfo.Column("singed", "INTEGER", true, 0));
                _columnsUser.put("MonthCardExpireTime", new androidx.room.util.TableInfo.Column("MonthCardExpireTime", "TEXT", false, 0));
                _columnsUser.put("isVip", new androidx.room.util.TableInfo.Column("isVip", "INTEGER", true, 0));
                _columnsUser.put("vipData", new androidx.room.util.TableInfo.Column("vipData", "TEXT", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysUser = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesUser = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoUser = new androidx.room.util.TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                // TableInfo.read inspects the table as it exists on disk. equals compares columns,
                // foreign keys and indices, so any difference in type, nullability or key position
                // fails the check.
                final androidx.room.util.TableInfo _existingUser = androidx.room.util.TableInfo.read(_db, "user");
                // Throwing stops the database from opening when a migration left the user table in
                // a different shape. Both schemas are printed in the message.
                if (!_infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle user(com.tormelin.commonlib.db.entry.UserInfoEntry).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // The read table is checked only after the user table has passed. Its eight
                // expected columns must mirror the CREATE statement in createAllTables.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRead = new HashMap<String, androidx.room.util.TableInfo.Column>(8);
                _columnsRead.put("bookId", new androidx.room.util.TableInfo.Column("bookId", "TEXT", true, 1));
                _columnsRead.put("chapterIndex", new androidx.room.util.TableInfo.Column("chapterIndex", "INTEGER", true, 0));
                _columnsRead.put("offset", new androidx.room.util.TableInfo.Column("offset", "INTEGER", true, 0));
                _columnsRead.put("chapterName", new androidx.room.util.TableInfo.Column("chapterName", "TEXT", false, 0));
                _columnsRead.put("filePath", new androidx.room.util.TableInfo.Column("filePath", "TEXT", false, 0));
                _columnsRead.put("chapterId", new androidx.room.util.TableInfo.Column("chapterId", "TEXT", false, 0));
                _columnsRead.put("lastUpdateTime", new androidx.room.util.TableInfo.Column("lastUpdateTime", "INTEGER", false, 0));
                _columnsRead.put("isEnd", new androidx.room.util.TableInfo.Column("isEnd", "INTEGER", true, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRead = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesRead = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoRead = new androidx.room.util.TableInfo("read", _columnsRead, _foreignKeysRead, _indicesRead);
                final androidx.room.util.TableInfo _existingRead = androidx.room.util.TableInfo.read(_db, "read");
                if (!_infoRead.equals(_existingRead)) {
                    throw new IllegalStateException("Migration didn't properly handle read(com.tormelin.commonlib.db.entry.ReadEntry).\n"
                            + " Expected:\n" + _infoRead + "\n"
                            + " Found:\n" + _existingRead);
                }
            }
        }, "1963bd6dfa34448d591bbcf24c6cabac", "3ac5cef5387ab573dcd1d7f7b6502e09");
        // The configuration pairs the database name from Room's settings with the Room callback,
        // so every create, open and upgrade of the file runs through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_roomConnectionManager.context).name(_roomConnectionManager.name).callback(_openCallback).build();
        // The factory supplied in the configuration decides which SQLite open-helper
        // implementation backs the database.
        final SupportSQLiteOpenHelper _helper = _roomConnectionManager.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Creates the invalidation tracker for the user and read tables
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the tables in createAllTables, because observers are notified
        // only of changes to the listed tables.
        return new InvalidationTracker(this, "user", "read");
    }

    // Deletes all rows from every table
    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread, since it blocks on disk work.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes run in one transaction, so either both tables are emptied or, on
            // failure, neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `read`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint is forced and its cursor is closed
            // at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so it is skipped when the caller
            // already holds an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserDao getUserDao() {
        // Fast path: once the DAO is built, it is returned without taking the lock.
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                // The field is checked again under the lock, so two threads that both pass the
                // first check still create only one UserDaoImpl.
                if(_userDao == null) {
                    _userDao = new UserDaoImpl(this);
                }
                return _userDao;
            }
        }
    }

    @Override
    public ReadDao getReadDao() {
        // Uses the same double-checked lazy creation as getUserDao and locks on this database
        // instance.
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

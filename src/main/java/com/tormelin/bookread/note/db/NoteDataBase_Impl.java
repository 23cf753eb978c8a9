/*
 * Implements NoteDataBase for Room. The open helper built in createOpenHelper creates the
 * read_note table and Room's master table on first open and records the schema identity hash.
 * After a migration, it checks the live read_note schema against the expected columns. The open
 * callback also stores the opened database, starts the invalidation tracker on read_note, and
 * forwards create and open events to any registered callbacks. clearAllTables wipes read_note off
 * the main thread, and noteDao lazily builds one shared NoteDaoImpl bound to this database.
 */
package com.tormelin.bookread.note.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tormelin.bookread.note.db.dao.NoteDao;
import com.tormelin.bookread.note.db.dao.NoteDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class NoteDataBase_Impl extends NoteDataBase {
  /**
   * Volatile so that the unlocked first read in noteDao sees a fully built DAO published by
   * another thread.
   */
  private volatile NoteDao _noteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 1 given to the delegate must match the @Database version; the two strings after
    // the delegate are the identity hashes RoomOpenHelper uses to detect a stored schema that does
    // not match.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and nullability here must agree with the TableInfo built in
        // validateMigration, or a migrated database fails that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` TEXT, `chapterIndex` TEXT, `chapterId` TEXT, `noteBeginLocation` INTEGER NOT NULL, `noteEndLocation` INTEGER NOT NULL, `color` INTEGER NOT NULL, `noteContent` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash; INSERT OR REPLACE keeps it a single row if this runs
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"458a72310f9ffd122dc5e483e9831e96\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `read_note`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is initialised and the callbacks run, so both can use the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column(name, type, notNull, primaryKeyPosition): only id is in the primary key, at
        // position 1, and the TEXT columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsReadNote = new HashMap<String, TableInfo.Column>(8);
        _columnsReadNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReadNote.put("bookId", new TableInfo.Column("bookId", "TEXT", false, 0));
        _columnsReadNote.put("chapterIndex", new TableInfo.Column("chapterIndex", "TEXT", false, 0));
        _columnsReadNote.put("chapterId", new TableInfo.Column("chapterId", "TEXT", false, 0));
        _columnsReadNote.put("noteBeginLocation", new TableInfo.Column("noteBeginLocation", "INTEGER", true, 0));
        _columnsReadNote.put("noteEndLocation", new TableInfo.Column("noteEndLocation", "INTEGER", true, 0));
        _columnsReadNote.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        _columnsReadNote.put("noteContent", new TableInfo.Column("noteContent", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadNote = new TableInfo("read_note", _columnsReadNote, _foreignKeysReadNote, _indicesReadNote);
        final TableInfo _existingReadNote = TableInfo.read(_db, "read_note");
        // Any difference, for example a migration that leaves noteContent NOT NULL, aborts opening
        // with both schemas printed in the message.
        if (! _infoReadNote.equals(_existingReadNote)) {
          throw new IllegalStateException("Migration didn't properly handle read_note(com.tormelin.bookread.note.db.entry.NoteEntry).\n"
                  + " Expected:\n" + _infoReadNote + "\n"
                  + " Found:\n" + _existingReadNote);
        }
      }
    }, "458a72310f9ffd122dc5e483e9831e96", "ce11d9573432dec9d25ac2a280cf2333");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only read_note is observed, so observers are notified when that table changes.
    return new InvalidationTracker(this, "read_note");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `read_note`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure, to flush the WAL; VACUUM is skipped
      // while an outer transaction is still open because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NoteDao noteDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDaoImpl(this);
        }
        return _noteDao;
      }
    }
  }
}

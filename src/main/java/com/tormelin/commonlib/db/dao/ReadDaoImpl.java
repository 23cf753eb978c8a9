/*
 * Implements ReadDao with fixed SQL on the read table: the constructor builds one statement
 * adapter each for insert, delete and update, each write runs inside its own transaction, and each
 * query binds its arguments to a pooled RoomSQLiteQuery, walks the cursor and copies rows into new
 * ReadEntry objects. Every read and write uses the same mapping: key to bookId, progress to
 * chapterIndex, updateTime to offset, bookName to chapterName, bookAuthor to filePath, bookCover
 * to chapterId, createTime to lastUpdateTime through TypeConverters, and isEnd to isEnd.
 */
package com.tormelin.commonlib.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormelin.commonlib.db.entry.ReadEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared without type arguments, so calls on them are unchecked.
 */
@SuppressWarnings("unchecked")
public final class ReadDaoImpl implements ReadDao {
  /**
   * Shared by every method: the adapters compile their statements against it, and each write opens
   * and ends its transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds one ReadEntry into the INSERT statement below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReadEntry;

  /**
   * Binds only the key, into the DELETE statement's WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadEntry;

  /**
   * Binds all eight fields plus the key again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReadEntry;

  /**
   * The adapters are built once here and reused by every insert, delete and update call.
   */
  public ReadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadEntry = new EntityInsertionAdapter<ReadEntry>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw; insert() then skips
        // setTransactionSuccessful, so its transaction rolls back.
        return "INSERT OR ABORT INTO `read`(`bookId`,`chapterIndex`,`offset`,`chapterName`,`filePath`,`chapterId`,`lastUpdateTime`,`isEnd`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadEntry value) {
        // A null String is bound as SQL NULL; bindString is only reached with a non-null value.
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        // progress and updateTime are primitives, so they are always bound as numbers and never as
        // NULL.
        stmt.bindLong(2, value.progress);
        stmt.bindLong(3, value.updateTime);
        if (value.bookName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bookName);
        }
        if (value.bookAuthor == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bookAuthor);
        }
        if (value.bookCover == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bookCover);
        }
        final Long _tmp;
        // createTime reaches the database only through TypeConverters.toLong; a null result is
        // stored as NULL.
        _tmp = com.tormelin.commonlib.db.base.converter.TypeConverters.toLong(value.createTime);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final int _tmp_1;
        // The boolean is stored as 1 or 0; reads treat any non-zero value as true.
        _tmp_1 = value.isEnd ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfReadEntry = new EntityDeletionOrUpdateAdapter<ReadEntry>(__db) {
      @Override
      public String createQuery() {
        // Only bookId identifies the row, so an entry whose other fields are stale still deletes
        // it.
        return "DELETE FROM `read` WHERE `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadEntry value) {
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
      }
    };
    this.__updateAdapterOfReadEntry = new EntityDeletionOrUpdateAdapter<ReadEntry>(__db) {
      @Override
      public String createQuery() {
        // Nine parameters: the first eight set the columns, the ninth selects the row by its
        // current bookId.
        return "UPDATE OR ABORT `read` SET `bookId` = ?,`chapterIndex` = ?,`offset` = ?,`chapterName` = ?,`filePath` = ?,`chapterId` = ?,`lastUpdateTime` = ?,`isEnd` = ? WHERE `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadEntry value) {
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        stmt.bindLong(2, value.progress);
        stmt.bindLong(3, value.updateTime);
        if (value.bookName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bookName);
        }
        if (value.bookAuthor == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bookAuthor);
        }
        if (value.bookCover == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bookCover);
        }
        final Long _tmp;
        _tmp = com.tormelin.commonlib.db.base.converter.TypeConverters.toLong(value.createTime);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isEnd ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // The key is bound both as the new bookId and as the WHERE match, so bookId is rewritten
        // to the same value; an entry whose key matches no row updates nothing and raises no
        // error.
        if (value.key == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.key);
        }
      }
    };
  }

  @Override
  public void insert(final ReadEntry entry) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ReadEntry entry) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped, so deleting an absent row is
      // a silent no-op.
      __deletionAdapterOfReadEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ReadEntry entry) {
    __db.beginTransaction();
    try {
      // As with delete, the count of updated rows is dropped.
      __updateAdapterOfReadEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ReadEntry> findAll() {
    final String _sql = "SELECT * FROM read ";
    // Zero arguments: the SQL has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once per query; a missing column throws instead of
      // reading the wrong value.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfBookAuthor = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfBookCover = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfIsEnd = _cursor.getColumnIndexOrThrow("isEnd");
      // getCount presizes the list so it does not grow while rows are added.
      final List<ReadEntry> _result = new ArrayList<ReadEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadEntry _item;
        _item = new ReadEntry();
        _item.key = _cursor.getString(_cursorIndexOfKey);
        // getString yields null for a NULL column, while getInt and getLong yield 0, so a NULL
        // chapterIndex or offset reads as 0.
        _item.progress = _cursor.getInt(_cursorIndexOfProgress);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.bookAuthor = _cursor.getString(_cursorIndexOfBookAuthor);
        _item.bookCover = _cursor.getString(_cursorIndexOfBookCover);
        final Long _tmp;
        // The isNull check keeps a NULL lastUpdateTime as null going into toDate instead of
        // turning it into 0.
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.createTime = com.tormelin.commonlib.db.base.converter.TypeConverters.toDate(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnd);
        _item.isEnd = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to its pool on every path, including when
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReadEntry findByBookId(final String bookId) {
    final String _sql = "SELECT * FROM read where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfBookAuthor = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfBookCover = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfIsEnd = _cursor.getColumnIndexOrThrow("isEnd");
      final ReadEntry _result;
      // Only the first row is read: no match returns null, and when several rows share the bookId
      // only the first one is returned.
      if(_cursor.moveToFirst()) {
        _result = new ReadEntry();
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.progress = _cursor.getInt(_cursorIndexOfProgress);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.bookName = _cursor.getString(_cursorIndexOfBookName);
        _result.bookAuthor = _cursor.getString(_cursorIndexOfBookAuthor);
        _result.bookCover = _cursor.getString(_cursorIndexOfBookCover);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.createTime = com.tormelin.commonlib.db.base.converter.TypeConverters.toDate(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnd);
        _result.isEnd = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReadEntry findEntryById(final String Id) {
    final String _sql = "SELECT * FROM read where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (Id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, Id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfBookAuthor = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfBookCover = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfIsEnd = _cursor.getColumnIndexOrThrow("isEnd");
      final ReadEntry _result;
      if(_cursor.moveToFirst()) {
        _result = new ReadEntry();
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.progress = _cursor.getInt(_cursorIndexOfProgress);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.bookName = _cursor.getString(_cursorIndexOfBookName);
        _result.bookAuthor = _cursor.getString(_cursorIndexOfBookAuthor);
        _result.bookCover = _cursor.getString(_cursorIndexOfBookCover);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.createTime = com.tormelin.commonlib.db.base.converter.TypeConverters.toDate(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnd);
        _result.isEnd = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReadEntry findByBookIdAndChapterIndex(final String Id, final int index) {
    final String _sql = "SELECT * FROM read where bookId = ? and chapterIndex =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (Id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, Id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, index);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfBookAuthor = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfBookCover = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfIsEnd = _cursor.getColumnIndexOrThrow("isEnd");
      final ReadEntry _result;
      if(_cursor.moveToFirst()) {
        _result = new ReadEntry();
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.progress = _cursor.getInt(_cursorIndexOfProgress);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.bookName = _cursor.getString(_cursorIndexOfBookName);
        _result.bookAuthor = _cursor.getString(_cursorIndexOfBookAuthor);
        _result.bookCover = _cursor.getString(_cursorIndexOfBookCover);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.createTime = com.tormelin.commonlib.db.base.converter.TypeConverters.toDate(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnd);
        _result.isEnd = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReadEntry> findLatest() {
    final String _sql = "SELECT * FROM read ORDER BY lastUpdateTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfBookAuthor = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfBookCover = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfIsEnd = _cursor.getColumnIndexOrThrow("isEnd");
      // With LIMIT 1 the list holds zero or one entry.
      final List<ReadEntry> _result = new ArrayList<ReadEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadEntry _item;
        _item = new ReadEntry();
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.progress = _cursor.getInt(_cursorIndexOfProgress);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.bookAuthor = _cursor.getString(_cursorIndexOfBookAuthor);
        _item.bookCover = _cursor.getString(_cursorIndexOfBookCover);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.createTime = com.tormelin.commonlib.db.base.converter.TypeConverters.toDate(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnd);
        _item.isEnd = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

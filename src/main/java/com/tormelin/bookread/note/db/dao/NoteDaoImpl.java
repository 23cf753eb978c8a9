/*
 * Implements NoteDao against the read_note table. The constructor prepares a reusable insert
 * adapter and a shared delete statement, both tied to the given database. insertNote and
 * deleteById run their writes inside a database transaction. findNotes binds its two arguments
 * into a pooled query, copies each matching row into a new NoteEntry, and returns the list, which
 * is empty when nothing matches. Pooled statements and cursors are released in finally blocks so
 * that failures do not leak them.
 */
package com.tormelin.bookread.note.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormelin.bookread.note.db.entry.NoteEntry;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class NoteDaoImpl implements NoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNoteEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public NoteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteEntry = new EntityInsertionAdapter<NoteEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement id; a
        // new NoteEntry with id 0 therefore gets a fresh id. Any other id is inserted as given,
        // and OR ABORT makes a clashing id fail the insert.
        return "INSERT OR ABORT INTO `read_note`(`id`,`bookId`,`chapterIndex`,`chapterId`,`noteBeginLocation`,`noteEndLocation`,`color`,`noteContent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntry value) {
        // Placeholder positions follow the column list in createQuery, from id at 1 to noteContent
        // at 8; nullable strings bind NULL explicitly.
        stmt.bindLong(1, value.id);
        if (value.bookId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bookId);
        }
        if (value.chapterIndex == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chapterIndex);
        }
        if (value.chapterId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.chapterId);
        }
        stmt.bindLong(5, value.noteBeginLocation);
        stmt.bindLong(6, value.noteEndLocation);
        stmt.bindLong(7, value.color);
        if (value.noteContent == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.noteContent);
        }
      }
    };
    // One compiled delete is shared across calls; acquire and release in deleteById hand it out
    // and take it back.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete  FROM read_note where id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertNote(NoteEntry noteEntry) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; an abort throws, and endTransaction then rolls
      // back.
      long _result = __insertionAdapterOfNoteEntry.insertAndReturnId(noteEntry);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // The number of rows removed, which is 0 when no note has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the next call can reuse the statement.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<NoteEntry> findNotes(String bookId, String chapterIndex) {
    final String _sql = "SELECT * FROM read_note where bookId = ? and chapterIndex = ?";
    // A pooled query with 2 argument slots, released in the finally block after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    _argIndex = 2;
    if (chapterIndex == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterIndex);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so a missing column throws instead of reading the wrong
      // index.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfNoteBeginLocation = _cursor.getColumnIndexOrThrow("noteBeginLocation");
      final int _cursorIndexOfNoteEndLocation = _cursor.getColumnIndexOrThrow("noteEndLocation");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfNoteContent = _cursor.getColumnIndexOrThrow("noteContent");
      final List<NoteEntry> _result = new ArrayList<NoteEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntry _item;
        _item = new NoteEntry();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.bookId = _cursor.getString(_cursorIndexOfBookId);
        _item.chapterIndex = _cursor.getString(_cursorIndexOfChapterIndex);
        _item.chapterId = _cursor.getString(_cursorIndexOfChapterId);
        // NOT NULL columns are read as primitives; TEXT columns read back as null where NULL is
        // stored.
        _item.noteBeginLocation = _cursor.getLong(_cursorIndexOfNoteBeginLocation);
        _item.noteEndLocation = _cursor.getLong(_cursorIndexOfNoteEndLocation);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.noteContent = _cursor.getString(_cursorIndexOfNoteContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

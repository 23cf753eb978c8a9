/*
 * Builds its SQL once in the constructor as adapters and shared statements over the given
 * database, and runs every write in its own transaction, marked successful only after the
 * statement returns, so a thrown error is rolled back by endTransaction. Inserts and updates bind
 * the 18 columns through bindEntry in the order of COLUMNS; every list query goes through
 * queryList, which maps rows to TalkEntry by column name so aliased queries share one mapper.
 * Shared statements are acquired per call and released in finally, after the transaction ends.
 */
package com.tormelin.commonlib.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormelin.commonlib.db.entry.TalkEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of TalkDao over table talk; the queries are those declared on TalkDao.
 */
@SuppressWarnings("unchecked")
public final class TalkDaoImpl implements TalkDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a constraint clash throws and, inside insertTalks, rolls back the
   * whole batch.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTalkEntry;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTalkEntry;

  /**
   * Rewrites every column of the row whose msgId matches the entry.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTalkEntry;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReadStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUid;

  /**
   * This column order fixes the bind indexes 1..18 in bindEntry and leaves 19 for the update's
   * WHERE.
   */
  private static final String COLUMNS = "`msgId`,`uid`,`nickName`,`headUrl`,`isRead`,`msg`,`ts`,`sendSuccess`,`isReply`,`showTime`,`noRead`,`msgId_s`,`type`,`act`,`ts_long`,`ts2`,`isVip`,`headFrameUrl`";

  public TalkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTalkEntry = new EntityInsertionAdapter<TalkEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif binds a msgId of 0 as NULL, so an entry whose id is 0 is never stored with key 0.
        return "INSERT OR ABORT INTO `talk`(" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TalkEntry value) {
        bindEntry(stmt, value);
      }
    };
    this.__deletionAdapterOfTalkEntry = new EntityDeletionOrUpdateAdapter<TalkEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `talk` WHERE `msgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TalkEntry value) {
        // Only msgId is bound, so deletion matches by id alone, whatever the other fields hold.
        stmt.bindLong(1, value.msgId);
      }
    };
    this.__updateAdapterOfTalkEntry = new EntityDeletionOrUpdateAdapter<TalkEntry>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `talk` SET `msgId` = ?,`uid` = ?,`nickName` = ?,`headUrl` = ?,`isRead` = ?,`msg` = ?,`ts` = ?,`sendSuccess` = ?,`isReply` = ?,`showTime` = ?,`noRead` = ?,`msgId_s` = ?,`type` = ?,`act` = ?,`ts_long` = ?,`ts2` = ?,`isVip` = ?,`headFrameUrl` = ? WHERE `msgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TalkEntry value) {
        bindEntry(stmt, value);
        // The WHERE uses the same msgId as SET, so the key never changes through this adapter.
        stmt.bindLong(19, value.msgId);
      }
    };
    this.__preparedStmtOfUpdateReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the flag on every message of the uid at once.
        return "update talk set isRead = ? where uid = ?";
      }
    };
    this.__preparedStmtOfDeleteByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete  FROM talk where uid = ?";
      }
    };
  }

  // Binds the 18 columns in the order of COLUMNS.
  private static void bindEntry(SupportSQLiteStatement stmt, TalkEntry value) {
    stmt.bindLong(1, value.msgId);
    bindString(stmt, 2, value.uid);
    bindString(stmt, 3, value.nickName);
    bindString(stmt, 4, value.headUrl);
    // Booleans are stored as 1 or 0; queryList reads any non-zero value back as true.
    stmt.bindLong(5, value.isRead ? 1 : 0);
    bindString(stmt, 6, value.msg);
    bindString(stmt, 7, value.ts);
    stmt.bindLong(8, value.sendSuccess);
    stmt.bindLong(9, value.isReply ? 1 : 0);
    stmt.bindLong(10, value.showTime ? 1 : 0);
    stmt.bindLong(11, value.noRead);
    stmt.bindLong(12, value.msgId_s);
    stmt.bindLong(13, value.type);
    bindString(stmt, 14, value.act);
    stmt.bindLong(15, value.ts_long);
    stmt.bindLong(16, value.ts2);
    stmt.bindLong(17, value.isVip);
    bindString(stmt, 18, value.headFrameUrl);
  }

  /**
   * Null strings become SQL NULL; non-null ones are bound as text.
   */
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public long[] insertTalks(final TalkEntry... msg) {
    __db.beginTransaction();
    try {
      // Returns one row id per entry in argument order; no entries give an empty array.
      long[] _result = __insertionAdapterOfTalkEntry.insertAndReturnIdsArray(msg);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateTalk(final TalkEntry talkEntry) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, 0 when no row has that msgId.
      _total += __updateAdapterOfTalkEntry.handle(talkEntry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTalk(final TalkEntry msg) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfTalkEntry.handle(msg);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReadStatus(final String uid, final boolean isRead) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, isRead ? 1 : 0);
      bindString(_stmt, 2, uid);
      // Rows of other uids are untouched; a uid with no rows changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared pool even when execution throws.
      __preparedStmtOfUpdateReadStatus.release(_stmt);
    }
  }

  @Override
  public int deleteByUid(final String uid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUid.acquire();
    __db.beginTransaction();
    try {
      bindString(_stmt, 1, uid);
      // Returns how many of the uid's rows were deleted, 0 when there were none.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUid.release(_stmt);
    }
  }

  @Override
  public List<TalkEntry> findConversationSummaries() {
    // One row per uid: with a single MAX aggregate, SQLite takes the bare t1 columns from the row
    // with the largest ts2 in each group. The subquery counts each uid's rows with isRead = 0; a
    // uid with none finds no match in the left join, so noRead comes back NULL and getLong reads
    // it as 0. Example: uid A with 3 rows, 2 of them unread, gives A's latest row with noRead 2.
    final String _sql = "select t1.uid as uid, t1.msgId as msgId,t1.nickName as nickName,t1.headUrl as headUrl,t1.msg as msg, t1.ts as ts, t1.sendSuccess as sendSuccess , t1.isReply as isReply, t1.showTime as showTime, t1.msgId_s as msgId_s, t1.type as type, t1.ts_long as ts_long, t1.ts2 as ts2, t1.isVip as isVip ,t1.isRead as isRead ,t1.act as act, t1.headFrameUrl as headFrameUrl, t2.unreadCounr as noRead, MAX(ts2)    " +
            "from  talk as t1 " +
            "LEFT  OUTER  join(SELECT uid as uid2,count(1) as unreadCounr FROM talk  where isRead =0 group by uid) as t2  " +
            "ON t1.uid = t2.uid2 " +
            "group by  uid";
    return queryList(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<TalkEntry> findAllTalks() {
    return queryList(RoomSQLiteQuery.acquire("select * from  talk", 0));
  }

  @Override
  public List<TalkEntry> findRecentMessagesByUid(final String uid, final int count) {
    // Returns at most count rows of the uid, highest msgId first; in SQLite a negative LIMIT
    // returns them all.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM talk where uid = ? order by msgId desc LIMIT ?", 2);
    bindString(_statement, 1, uid);
    _statement.bindLong(2, count);
    return queryList(_statement);
  }

  @Override
  public List<TalkEntry> findLatestByUid(final String uid, final int count) {
    // Orders by ts2 and breaks ties with ts_long, largest values first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM talk where uid = ? order by ts2 desc,ts_long desc LIMIT ?", 2);
    bindString(_statement, 1, uid);
    _statement.bindLong(2, count);
    return queryList(_statement);
  }

  @Override
  public List<TalkEntry> findByReadStatus(final boolean isRead) {
    // Grouping without an aggregate yields one row per uid that has a row in the given read state;
    // which of its rows comes back is left to SQLite.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from  talk where isRead = ?  group by  uid ", 1);
    _statement.bindLong(1, isRead ? 1 : 0);
    return queryList(_statement);
  }

  @Override
  public int countUnread(final String uid, final boolean isRead) {
    // Counts the uid's rows whose isRead equals the flag; passing false gives the unread count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM talk where uid = ? and isRead = ?", 2);
    bindString(_statement, 1, uid);
    _statement.bindLong(2, isRead ? 1 : 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // count(*) always yields one row, so a 0 here normally comes from the count itself; the
      // fallback only covers an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // Cursor and query are both released even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TalkEntry> findGroupedByUid() {
    // As in findByReadStatus, one row per uid, chosen by SQLite.
    return queryList(RoomSQLiteQuery.acquire("select * from  talk group by  uid", 0));
  }

  // Reads every row by column name; columns a query does not return keep the field's default.
  private List<TalkEntry> queryList(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Pre-sized from the row count so the list does not grow while filling.
      final List<TalkEntry> _result = new ArrayList<TalkEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TalkEntry _item = new TalkEntry();
        _item.msgId = getLong(_cursor, "msgId");
        _item.uid = getString(_cursor, "uid");
        _item.nickName = getString(_cursor, "nickName");
        _item.headUrl = getString(_cursor, "headUrl");
        _item.isRead = getLong(_cursor, "isRead") != 0;
        _item.msg = getString(_cursor, "msg");
        _item.ts = getString(_cursor, "ts");
        _item.sendSuccess = (int) getLong(_cursor, "sendSuccess");
        _item.isReply = getLong(_cursor, "isReply") != 0;
        _item.showTime = getLong(_cursor, "showTime") != 0;
        _item.noRead = (int) getLong(_cursor, "noRead");
        _item.msgId_s = getLong(_cursor, "msgId_s");
        _item.type = (int) getLong(_cursor, "type");
        _item.act = getString(_cursor, "act");
        _item.ts_long = getLong(_cursor, "ts_long");
        _item.ts2 = getLong(_cursor, "ts2");
        _item.isVip = (int) getLong(_cursor, "isVip");
        _item.headFrameUrl = getString(_cursor, "headFrameUrl");
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static long getLong(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    // A missing column and an SQL NULL both read as 0, so the summary query's null unread count
    // and an absent column look the same.
    return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
  }

  private static String getString(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    // A column the query does not return reads as null.
    return index < 0 ? null : cursor.getString(index);
  }
}
